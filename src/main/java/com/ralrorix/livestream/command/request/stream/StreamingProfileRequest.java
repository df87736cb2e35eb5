/*
 * Request that sends one integer level for the encoding size under the "profile" cmd name.
 */
package com.ralrorix.livestream.command.request.stream;

import com.ralrorix.livestream.command.request.CommandRequest;

public class StreamingProfileRequest extends CommandRequest {
    public static final String CMD = "profile";

    public int encodingSizeLevel;             // 推流分辨率

    public StreamingProfileRequest(int level) {
        super(CMD, null);

        encodingSizeLevel = level;
    }
}
