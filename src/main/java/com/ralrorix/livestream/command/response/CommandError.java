/*
 * Numeric codes for a response's code field, used alongside the 0 and -1 that CommandResponse's
 * factories set.
 */
package com.ralrorix.livestream.command.response;

public class CommandError {
    public static final int EXPIRED = 501;//直播活动时间已过
    public static final int STREAM_ALREADY_STARTED = 511;//直播处于已开始状态,启动会触发此错误
}
