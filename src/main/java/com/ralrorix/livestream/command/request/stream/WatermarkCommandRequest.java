/*
 * Request that sets the stream watermark: a bitmap held as a string, plus alpha, size and position
 * numbers. It goes out as JSON through the base class and can also travel as a Parcelable.
 */
package com.ralrorix.livestream.command.request.stream;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralrorix.livestream.command.request.CommandRequest;

public class WatermarkCommandRequest extends CommandRequest implements Parcelable{
    public static final String CMD = "watermark";

    public String bitmapStr;

    public int alpha;

    public int size;

    public int position;


    /**
     * The arguments come in the order position, size, alpha, which is different from the order
     * used for the Parcel.
     */
    public WatermarkCommandRequest(String bitmap, int pos, int size, int alpha) {
        super(CMD, null);

        bitmapStr = bitmap;
        position = pos;
        this.size = size;
        this.alpha = alpha;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is bitmapStr, alpha, size, position, and the Parcel constructor reads
        // the same order; reordering one side without the other would mix up the integers.
        // Base-class ids are not written.
        dest.writeString(this.bitmapStr);
        dest.writeInt(this.alpha);
        dest.writeInt(this.size);
        dest.writeInt(this.position);
    }

    protected WatermarkCommandRequest(Parcel in) {
        // The base constructor gives the rebuilt object a new reqId, stamp and time.
        super(CMD, null);
        this.bitmapStr = in.readString();
        this.alpha = in.readInt();
        this.size = in.readInt();
        this.position = in.readInt();
    }

    public static final Creator<WatermarkCommandRequest> CREATOR = new Creator<WatermarkCommandRequest>() {
        @Override
        public WatermarkCommandRequest createFromParcel(Parcel source) {
            return new WatermarkCommandRequest(source);
        }

        @Override
        public WatermarkCommandRequest[] newArray(int size) {
            return new WatermarkCommandRequest[size];
        }
    };
}
