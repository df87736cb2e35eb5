/*
 * Follows one Bluetooth box's state through two Telteria nodes keyed by its address, "status" and
 * "online". Status values are parsed from JSON, filtered by timestamp in postBoxStatus and posted
 * on EventBus as BoxStatusChangeEvent. Online values are posted as BoxOnlineChangeEvent. A single
 * static instance is kept. register replaces it, after removing its listeners, when the device
 * address changes, and unregister removes the listeners and clears it.
 */
package com.ralrorix.livestream.client.stream;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.google.gson.Gson;
import com.telteria.client.DataSnapshot;
import com.telteria.client.ValueEventListener;
import com.telteria.client.Telteria;
import com.telteria.client.TelteriaError;
import com.ralrorix.livestream.client.event.BoxOnlineChangeEvent;
import com.ralrorix.livestream.client.event.BoxStatusChangeEvent;
import com.ralrorix.livestream.client.model.ClientBoxStatus;
import com.ralrorix.livestream.client.net.TelteRiaFactory;
import com.ralrorix.model.BoxStatus;

import org.greenrobot.eventbus.EventBus;

public class DeviceStatusObserver {
    public static final String TAG = "DeviceStatusObserver";
    private static DeviceStatusObserver theObserver;
    private BluetoothDevice device;
    private Telteria boxStatusDog;
    private Telteria onlineDog;

    /**
     * Newest accepted status for this instance. It starts empty in each new observer, so switching
     * devices restarts the filtering.
     */
    private BoxStatus lastBoxStatus;

    public static final long EXPIRE_TIME = 5000;

    /**
     * A null device yields an observer with no listeners. register treats such an observer as
     * empty and replaces it on the next call.
     */
    public DeviceStatusObserver(BluetoothDevice d) {
        super();
        device = d;
        if (this.device != null) {
            boxStatusDog =
                    TelteRiaFactory.getTelteRia("status", device.getAddress());  // 在 telteria 上监听的主题为 status
            boxStatusDog.addValueEventListener(boxStatusValueListener);

            onlineDog =
                    TelteRiaFactory.getTelteRia("online", device.getAddress()); // 在 telteria 上监听的主题为 online
            onlineDog.addValueEventListener(onlineValueListener);


            Log.d(TAG, "Observe device " + device.getAddress());
        }
    }

    /**
     * The first status is only stored, not posted. After that, an older status is dropped, while
     * an equal or newer one replaces the stored one and is posted. E.g. with 100 stored, 90 is
     * dropped and 100 or 120 is posted.
     */
    public synchronized void postBoxStatus(ClientBoxStatus clientBoxStatus) {
        if (lastBoxStatus == null)   lastBoxStatus = clientBoxStatus;
        else {
            if (lastBoxStatus.timestamp > clientBoxStatus.timestamp) {
                Log.d(TAG, "Got invalid timestamp box status: " + clientBoxStatus.toJson());
                return;
            }
            lastBoxStatus = clientBoxStatus;
            EventBus.getDefault().post(new BoxStatusChangeEvent(clientBoxStatus));
        }
    }


    private ValueEventListener boxStatusValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // The node value is converted with toString and parsed as JSON. Any failure is logged
            // and the update is skipped.
            Object obj = dataSnapshot.getValue();

            if (obj != null) {
                String data = obj.toString();
                try {
                    Gson gson = new Gson();
                    ClientBoxStatus clientBoxStatus = gson.fromJson(data, ClientBoxStatus.class);
                    if (clientBoxStatus != null) {

                        DeviceStatusObserver.this.postBoxStatus(clientBoxStatus);

                    }
                } catch (Throwable throwable) {
                    Log.e(TAG, "", throwable);
                }
            }
        }

        @Override
        public void onCancelled(TelteriaError telteriaError) {

        }
    };

    private ValueEventListener onlineValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            Log.d(TAG, "box online change" + dataSnapshot.getValue());


            // A missing value is posted as offline rather than dropped.
            Boolean value = dataSnapshot.getValue(Boolean.class);

            if (value != null) {
                EventBus.getDefault().post(new BoxOnlineChangeEvent(value.booleanValue()));
            } else {//if value is null, send default value
                EventBus.getDefault().post(new BoxOnlineChangeEvent(false));
            }

        }

        @Override
        public void onCancelled(TelteriaError telteriaError) {

        }
    };






    /**
     * Only detaches the listeners. The fields stay set, so getDevice still returns the old device
     * afterwards.
     */
    public void destroy() {
        if (boxStatusDog != null) {
            boxStatusDog.removeEventListener(boxStatusValueListener);
        }



        if (onlineDog != null) {
            onlineDog.removeEventListener(onlineValueListener);
        }
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public static void register(BluetoothDevice device) {
        synchronized (DeviceStatusObserver.class) {
            // Example: with an observer for address A, register(A) keeps it and register(B)
            // destroys it and builds one for B. register(null) destroys it and leaves an observer
            // with no listeners.
            if (theObserver == null || theObserver.getDevice() == null) {
                // 如果对象为空
                // 或者对象没有设备，
                // 那么直接注册
                theObserver = new DeviceStatusObserver(device);
            } else {

                // 同一台设备则直接返回
                if (device != null && device.getAddress().equals(theObserver.getDevice().getAddress())) {

                } else {
                    // 不是同一台设备，那么重新注册
                    theObserver.destroy();
                    theObserver = new DeviceStatusObserver(device);

                }
            }
        }
    }

    public static void unregister() {
        synchronized (DeviceStatusObserver.class) {
            if (theObserver != null) {
                theObserver.destroy();
            }
            theObserver = null;
        }
    }

    /**
     * Returns null before the first register and after unregister.
     */
    public static DeviceStatusObserver getTheObserver() {
        return theObserver;
    }
}
