/*
 * Describes one stream record and assembles RTMP addresses from its hub, id, title, publish key
 * and host records. Play URLs come from hosts.live, push and base URLs come from hosts.publish,
 * and toJSON pretty-prints the whole record.
 */
package com.ralrorix.livestream.client.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class LiveStream {
    public String id;
    public String createdAt;
    public String updatedAt;
    public String title;
    public String hub;
    public int disabledTill;
    public boolean disabled;
    public String publishKey;
    public String publishSecurity;
    public Hosts hosts;

    public Hosts getHosts() {
        return hosts;
    }

    public String getId() {

        return id;
    }

    public String getHub() {
        return hub;
    }

    @Override
    public String toString() {
        return "LiveStream{" +
                "id='" + id + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", title='" + title + '\'' +
                ", hub='" + hub + '\'' +
                ", disabledTill=" + disabledTill +
                ", disabled=" + disabled +
                ", publishKey='" + publishKey + '\'' +
                ", publishSecurity='" + publishSecurity + '\'' +
                ", hosts=" + hosts +
                '}';
    }
    public String getPlayUrl(){
        String rtmp = null;
        if(hosts != null && hosts.getLive() != null && hosts.getLive().getRtmp() != null){
            rtmp = "rtmp://"+ hosts.getLive().getRtmp()+"/"+getHub()+"/"+getId().substring(11);
        }
        return rtmp;
    }
    public String getPushUrl(){
        return "rtmp://"+ hosts.publish.rtmp+"/"+ hub+"/"+ title +"?key="+ publishKey;
    }
    public String getRtmpUrl(){
        return "rtmp://"+ hosts.publish.rtmp+"/"+ hub;
    }
    public String getLiveCode(){
        return title+"?"+ publishKey;
    }

    public String toJSON() {
        // HTML escaping is off, so characters such as = and & in keys or URLs stay literal in the
        // output.
        Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
        return gson.toJson(this);
    }
}
