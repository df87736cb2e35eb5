/*
 * Records every message a Bluetooth end posts, in order, in a list that tests drain with next.
 */
package com.ralrorix.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

/** The messages a Bluetooth end hands its Handler, in order. */
class MessageLog extends ArrayList<Message> {

	Handler handler() {
		// The main looper recycles a message after dispatch, so a copy is kept; add returns true,
		// which marks the message handled.
		return new Handler(Looper.getMainLooper(), msg -> add(Message.obtain(msg)));
	}

	/** Takes messages in order until one of the given kind; fails after 2 s. */
	Message next(int what) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			// Messages posted from the Bluetooth threads run only when the main looper is idled
			// here; messages of other kinds removed on the way are lost.
			shadowOf(Looper.getMainLooper()).idle();
			while (!isEmpty()) {
				Message m = remove(0);
				if (m.what == what) {
					return m;
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no message " + what);
	}
}
