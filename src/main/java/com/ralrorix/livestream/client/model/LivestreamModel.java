/*
 * Holds a stream id and an activity id on the shared-preferences base.
 */
package com.ralrorix.livestream.client.model;

public class LivestreamModel extends BaseModel {
    public String id;
    public String activityId;
}
