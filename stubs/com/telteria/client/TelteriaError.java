// Stand-in for the realtime database client's error type (see Telteria). The in-process tree
// never cancels a listener, so none is ever made; the listeners' signatures need the type.
package com.telteria.client;

public class TelteriaError {
}
