/*
 * Base type for command messages: each request records its cmd name, two ids drawn from one shared
 * counter, and its creation time, and it is turned into JSON with Gson. Subclasses add public
 * fields that Gson writes out next to these.
 */
package com.ralrorix.livestream.command.request;

import com.google.gson.Gson;

import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

public class CommandRequest {
    public long reqId = 0;
    public String cmd;
    public long time;
    public long stamp;


    /**
     * Static, so Gson leaves it out of the JSON; at class load it is seeded with a random start
     * below 10,000,000.
     */
    public static final AtomicLong COUNTER = new AtomicLong();

    public static long newReqId() {
        return COUNTER.addAndGet(2);
    }

    static {
        Random r = new Random();
        COUNTER.set(r.nextInt(10000000));
    }

    public CommandRequest(String cmd) {
        this.cmd = cmd;

        // The counter is bumped twice per request. For example, with the counter at 100, stamp
        // becomes 103 and reqId 105. The data argument of the two-argument constructor is not
        // stored here.
        stamp = COUNTER.addAndGet(3);
        reqId = newReqId();
        time = System.currentTimeMillis();
    }

    public CommandRequest(String cmd, String data) {
        this(cmd);
    }

    public String toJSON() {
        Gson gson = new Gson();

        return gson.toJson(this);
    }
}
