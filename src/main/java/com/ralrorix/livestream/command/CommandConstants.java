/*
 * Holds the two path strings that server requests and responses use.
 */
package com.ralrorix.livestream.command;

public class CommandConstants {
    public static final String WILD_DOG_SERVER_REQUEST_PATH = "server/request";
    public static final String WILD_DOG_SERVER_RESPONSE_PATH = "server/response";
}
