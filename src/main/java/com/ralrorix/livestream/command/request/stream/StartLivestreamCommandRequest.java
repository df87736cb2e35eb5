/*
 * Request to start a livestream that carries an activity id, a title, a watermark name and a push
 * URL, plus a data string. It is written out as JSON through the base class, and it can also be
 * passed between Android components as a Parcelable.
 */
package com.ralrorix.livestream.command.request.stream;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralrorix.livestream.command.request.CommandRequest;

public class StartLivestreamCommandRequest extends CommandRequest implements Parcelable {
    public static final String CMD = "startLivestream";

    public String data;
    public String activityId;       // 活动Id
    public String activityTitle;    // 活动标题
    public String watermarkName;    // 水印的名字
    public String pushUrl;          // 推流地址

    public StartLivestreamCommandRequest(String data, String activity, String title, String watermark, String push) {
        super(CMD, data);

        this.data = data;
        this.activityId = activity;
        this.activityTitle = title;
        this.watermarkName = watermark;
        this.pushUrl = push;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.data);
        dest.writeString(this.activityId);
        dest.writeString(this.activityTitle);
        dest.writeString(this.watermarkName);
        dest.writeString(this.pushUrl);
    }

    protected StartLivestreamCommandRequest(Parcel in) {
        // Because the base constructor runs again, an instance rebuilt from a Parcel gets a new
        // reqId, stamp and time rather than those of the sender.
        super(CMD, null);
        this.data = in.readString();
        this.activityId = in.readString();
        this.activityTitle = in.readString();
        this.watermarkName = in.readString();
        this.pushUrl = in.readString();
    }

    /**
     * Android uses this creator to rebuild instances from a Parcel; newArray only allocates an
     * empty array of the size given.
     */
    public static final Parcelable.Creator<StartLivestreamCommandRequest> CREATOR = new Parcelable.Creator<StartLivestreamCommandRequest>() {
        @Override
        public StartLivestreamCommandRequest createFromParcel(Parcel source) {
            return new StartLivestreamCommandRequest(source);
        }

        @Override
        public StartLivestreamCommandRequest[] newArray(int size) {
            return new StartLivestreamCommandRequest[size];
        }
    };
}
