/*
 * Replies to deviceStatus with a BoxStatus snapshot that is filled in later through setBoxStatus.
 * Until then boxStatus is null and Gson leaves it out of the JSON.
 */
package com.ralrorix.livestream.command.response.status;

import com.ralrorix.livestream.command.response.CommandResponse;
import com.ralrorix.model.BoxStatus;

public class StatusCommandResponse extends CommandResponse {
    public BoxStatus boxStatus;

    public StatusCommandResponse(int code, long reqId, String message) {
        super("deviceStatus",reqId, code, message);
    }

    /**
     * Leaves code at 0, which the other responses use for success.
     */
    public StatusCommandResponse(long requestId) {
        super("deviceStatus", 0);
        super.reqId = requestId;
    }

    public void setBoxStatus(BoxStatus boxStatus) {
        this.boxStatus = boxStatus;
    }
}
