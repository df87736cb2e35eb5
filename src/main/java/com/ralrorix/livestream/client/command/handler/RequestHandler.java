/*
 * Abstract contract for objects that act on an incoming command request, given an Android context.
 */
package com.ralrorix.livestream.client.command.handler;

import android.content.Context;

import com.ralrorix.livestream.command.request.CommandRequest;

public abstract class RequestHandler {
    public abstract void handle(CommandRequest request, Context context);
}
