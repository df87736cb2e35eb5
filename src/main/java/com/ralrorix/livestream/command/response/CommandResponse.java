/*
 * Builds the reply object for a command and turns it into JSON with Gson. Each reply is stamped
 * with a process-wide sequence number and its creation time. Subclasses fix the command name and
 * may add payload fields. toJSON picks those fields up because Gson serialises the runtime class
 * of this.
 */
package com.ralrorix.livestream.command.response;

import com.google.gson.Gson;

import java.util.concurrent.atomic.AtomicInteger;

public class CommandResponse {
    /**
     * Shared by all responses and subclasses. addAndGet keeps stamps 1, 2, 3 and so on unique even
     * when responses are built on several threads. Gson skips static fields, so the counter never
     * appears in the JSON.
     */
    public static final AtomicInteger COUNTER = new AtomicInteger(0);
    public String cmd;
    public int stamp;
    public long reqId;
    public long time;
    public int code;
    public String message;

    /**
     * Leaves code at 0 and message at null.
     */
    public CommandResponse(String cmd, long reqId) {
        this.cmd = cmd;
        this.stamp = COUNTER.addAndGet(1);
        this.reqId = reqId;
        this.time = System.currentTimeMillis();
    }

    public CommandResponse(String cmd, long reqId, int code) {
        this.cmd = cmd;
        this.stamp = COUNTER.addAndGet(1);
        this.reqId = reqId;
        this.code = code;
        this.time = System.currentTimeMillis();
    }

    public CommandResponse(String cmd, long reqId, int code, String message) {
        this.message = message;
        this.cmd = cmd;
        this.stamp = COUNTER.addAndGet(1);
        this.reqId = reqId;
        this.code = code;
        this.time = System.currentTimeMillis();
    }

    public String toJSON() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static CommandResponse succeed(String cmd, long reqId) {
        return new CommandResponse(cmd, reqId, 0);
    }

    /**
     * Code -1 marks a generic failure; specific failures use values from CommandError instead.
     */
    public static CommandResponse error(String cmd, long reqId, String message) {
        return new CommandResponse(cmd, reqId, -1, message);
    }

}
