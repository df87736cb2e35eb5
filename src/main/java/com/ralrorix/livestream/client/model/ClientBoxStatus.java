/*
 * Copies a BoxStatus field by field into a subclass that adds an stime value.
 */
package com.ralrorix.livestream.client.model;

import com.ralrorix.model.BoxStatus;

public class ClientBoxStatus  extends BoxStatus  {
    /**
     * Starts at -1; nothing shown here assigns it.
     */
    public long stime = -1;

    public ClientBoxStatus(BoxStatus boxStatus) {
        this.timestamp = boxStatus.timestamp;
        this.streamStatus = boxStatus.streamStatus;
        this.battery = boxStatus.battery;
        this.netStatus = boxStatus.netStatus;
    }
}
