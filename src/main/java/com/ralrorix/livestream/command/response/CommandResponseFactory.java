/*
 * Declares no members; responses are built through CommandResponse and its subclasses.
 */
package com.ralrorix.livestream.command.response;

public class CommandResponseFactory {
}
