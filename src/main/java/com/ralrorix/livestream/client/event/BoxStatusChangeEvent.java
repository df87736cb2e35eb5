/*
 * Event object that wraps one BoxStatus snapshot in a public field for whoever receives it.
 */
package com.ralrorix.livestream.client.event;

import com.ralrorix.model.BoxStatus;

public class BoxStatusChangeEvent {
    public BoxStatus boxStatus;
    public BoxStatusChangeEvent(BoxStatus mBoxStatus) {
        boxStatus = mBoxStatus;
    }
}
