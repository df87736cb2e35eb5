/*
 * Declares an empty class that has no fields or methods.
 */
package com.ralrorix.livestream.command;

public class RequestFactory {
}
