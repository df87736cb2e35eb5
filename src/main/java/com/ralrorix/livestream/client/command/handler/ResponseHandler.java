/*
 * Abstract contract for handling a command response with a context, returning a boolean whose
 * meaning each subclass defines.
 */
package com.ralrorix.livestream.client.command.handler;

import android.content.Context;

import com.ralrorix.livestream.command.response.CommandResponse;

public abstract class ResponseHandler {
    public abstract boolean handle(CommandResponse response, Context context);
}
