/*
 * Keeps one static Telteria listener on a device's "stream/status" node. It parses each value as
 * ClientStreamStatus JSON and posts statuses that are not older than the last one on EventBus as
 * StreamStatusChangeEvent. register moves the listener to another device, and unregister detaches
 * it.
 */
package com.ralrorix.livestream.client.stream;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.google.gson.Gson;
import com.telteria.client.DataSnapshot;
import com.telteria.client.ValueEventListener;
import com.telteria.client.Telteria;
import com.telteria.client.TelteriaError;
import com.ralrorix.livestream.client.event.StreamStatusChangeEvent;
import com.ralrorix.livestream.client.model.ClientStreamStatus;
import com.ralrorix.livestream.client.net.TelteRiaFactory;

import org.greenrobot.eventbus.EventBus;

public class StreamStatusObserver {
    public static final String TAG = "StreamStatusObserver";
    private static Telteria streamStatusDog;
    /**
     * Shared across devices and never reset by register or unregister. A new device's statuses
     * older than the last one seen from any device are therefore dropped.
     */
    private static ClientStreamStatus lastStreamStatus;

    private static ValueEventListener streamStatusValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            Object obj = dataSnapshot.getValue();
            if (obj != null) {
                try {
                    String data = obj.toString();

                    Gson gson = new Gson();
                    ClientStreamStatus streamStatus = gson.fromJson(data, ClientStreamStatus.class);
                    // Exceptions here, including any thrown from postStreamStatus, are logged and
                    // swallowed.
                    postStreamStatus(streamStatus);

                } catch (Throwable throwable) {
                    Log.e(TAG, "", throwable);
                }
            }
        }

        @Override
        public void onCancelled(TelteriaError telteriaError) {

        }
    };

    /**
     * device must be non-null because its address is read. The old listener is removed first, so
     * this class watches only one node at a time. register and unregister are not synchronized.
     */
    public static void register(BluetoothDevice device) {
        if (streamStatusDog != null) {
            streamStatusDog.removeEventListener(streamStatusValueListener);
        }

        String deviceId = device.getAddress();
        streamStatusDog = TelteRiaFactory.getTelteRia("stream/status", deviceId); // 在 telteria 上监听的主题为 stream/status
        streamStatusDog.addValueEventListener(streamStatusValueListener);
    }

    public static void unregister() {
        if (streamStatusDog != null) {
            streamStatusDog.removeEventListener(streamStatusValueListener);
        }
        streamStatusDog = null;
    }

    /**
     * The first status is only stored, not posted. After that, one with a smaller time is dropped,
     * while an equal or later one replaces the stored one and is posted. E.g. with time 50 stored,
     * 40 is dropped and 50 is posted.
     */
    public static synchronized void postStreamStatus(ClientStreamStatus streamStatus) {
        if (lastStreamStatus == null) lastStreamStatus = streamStatus;
        else {
            if (streamStatus.time < lastStreamStatus.time) {
                Log.d(TAG, "Got expired stream status");
                return;
            } else {
                lastStreamStatus = streamStatus;
                Log.d(TAG, "Post status change event " + streamStatus.toJson());
                EventBus.getDefault().post(new StreamStatusChangeEvent(streamStatus));
            }
        }
    }
}
