/*
 * Holds one live activity's display data and passes it between Android components as a Parcelable.
 * It also keeps a process-wide cache of models keyed by id. The parcel constructor must read
 * fields in exactly the order writeToParcel writes them, or values shift into the wrong fields.
 * The static cache methods all lock on the class, so they can be called from several threads.
 */
package com.ralrorix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

public class ActivityModel implements Parcelable {
    public String id;
    public String title;
    public long startTime;
    public String coverUrl;
    public String shareUrl;
    public String imageName;

    /**
     * Keyed by id, and HashMap accepts a null id as a key. Entries stay until clearData empties
     * the whole cache.
     */
    private static final HashMap<String,ActivityModel> modelCaches = new HashMap<>();
    public ActivityModel() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeLong(this.startTime);
        dest.writeString(this.coverUrl);
        dest.writeString(this.shareUrl);
        dest.writeString(this.imageName);
    }

    /**
     * Read order mirrors writeToParcel: id, title, startTime, coverUrl, shareUrl, imageName. A new
     * field must be added at the same position in both methods.
     */
    protected ActivityModel(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.startTime = in.readLong();
        this.coverUrl = in.readString();
        this.shareUrl = in.readString();
        this.imageName = in.readString();
    }

    public static final Parcelable.Creator<ActivityModel> CREATOR = new Parcelable.Creator<ActivityModel>() {
        @Override
        public ActivityModel createFromParcel(Parcel source) {
            return new ActivityModel(source);
        }

        @Override
        public ActivityModel[] newArray(int size) {
            return new ActivityModel[size];
        }
    };

    /**
     * Gson skips the static cache and CREATOR, so only the six instance fields are written.
     */
    public String toJSON(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        return "ActivityModel{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", startTime=" + startTime +
                ", coverUrl='" + coverUrl + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", imageName='" + imageName + '\'' +
                '}';
    }

    /**
     * Keeps the first model stored for an id, so a later model with the same id is ignored, unlike
     * putAll.
     */
    public static void put(ActivityModel model){
        synchronized (ActivityModel.class){
            if (!modelCaches.containsKey(model.id)){
                modelCaches.put(model.id,model);
            }
        }
    }
    /**
     * Overwrites any existing entry with the same id; within the list, the last model with a given
     * id wins.
     */
    public static void putAll(List<ActivityModel> models){
        synchronized (ActivityModel.class){
            for(ActivityModel m: models){
                modelCaches.put(m.id,m);
            }
        }
    }
    /**
     * Returns null when no model has been stored for the id.
     */
    public static ActivityModel get(String liveActivityId){
        synchronized (ActivityModel.class){
            return modelCaches.get(liveActivityId);
        }

    }
    public static void clearData(){
        synchronized (ActivityModel.class){
            modelCaches.clear();
        }
    }
}
