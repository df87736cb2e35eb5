/*
 * Event object carrying a single flag for whether the box is online.
 */
package com.ralrorix.livestream.client.event;

public class BoxOnlineChangeEvent {
    public boolean online;

    public BoxOnlineChangeEvent(boolean isOnline) {
        online = isOnline;
    }
}
