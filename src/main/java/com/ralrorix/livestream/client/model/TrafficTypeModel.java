/*
 * Describes a traffic option by name, limit, tip, price and type code, and lets it move between
 * components as a Parcelable or as a Serializable. writeToParcel and the Parcel constructor must
 * keep the same field order. CREATOR is what the platform uses to rebuild instances from a Parcel.
 */
package com.ralrorix.livestream.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TrafficTypeModel implements Parcelable,Serializable{


    /**
     * The type codes are strings, like the type field. SPECIAL_TYPE_PRICE is also a string even
     * though price is an int, so comparing them needs a conversion.
     */
    public static String MINE_PAY = "1";

    public static String NO_PAY = "0";

    public static String SPECIAL_TYPE = "2";

    public static String FREE_TYPE = "3";

    public static String SPECIAL_TYPE_PRICE = "3000";

    public String name;
    public int maxNumber;
    public String tip;
    public int price;
    public String type;

    @Override
    public String toString() {
        return "TrafficTypeModel{" +
                "name='" + name + '\'' +
                ", maxNumber=" + maxNumber +
                ", tip='" + tip + '\'' +
                ", price=" + price +
                ", type='" + type + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.maxNumber);
        dest.writeString(this.tip);
        dest.writeInt(this.price);
        dest.writeString(this.type);
    }

    /**
     * Reads in exactly the write order: string, int, string, int, string. Reordering either side
     * shifts every later field.
     */
    protected TrafficTypeModel(Parcel in) {
        this.name = in.readString();
        this.maxNumber = in.readInt();
        this.tip = in.readString();
        this.price = in.readInt();
        this.type = in.readString();
    }

    public static final Parcelable.Creator<TrafficTypeModel> CREATOR = new Parcelable.Creator<TrafficTypeModel>() {
        public TrafficTypeModel createFromParcel(Parcel source) {
            return new TrafficTypeModel(source);
        }

        public TrafficTypeModel[] newArray(int size) {
            return new TrafficTypeModel[size];
        }
    };
}
