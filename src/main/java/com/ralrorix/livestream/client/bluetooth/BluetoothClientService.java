/*
 * Keeps one Bluetooth link to the streaming device for the whole app and turns it into a request
 * and response channel. Requests go out as JSON bytes through the current BluetoothClient. Bytes
 * read come back through mHandler and are passed to CommandSender.route. Connect and loss events
 * are posted on EventBus. A lost link queues a reconnect one second later on mReconnectHandler,
 * which rebuilds the client and connects again to deviceToReconnect. That reconnect goes through
 * connect(device), which sets the target again, so every later loss retries the same device until
 * stopReconnect or reset clears it.
 */
package com.ralrorix.livestream.client.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralrorix.bluetooth.BluetoothClient;
import com.ralrorix.bluetooth.BluetoothState;
import com.ralrorix.livestream.client.command.CommandSender;
import com.ralrorix.livestream.client.event.BTConnectionConnectedEvent;
import com.ralrorix.livestream.client.event.BTConnectionLostEvent;
import com.ralrorix.livestream.client.model.DeviceModel;
import com.ralrorix.livestream.client.stream.DeviceManager;
import com.ralrorix.livestream.command.request.CommandRequest;

import org.greenrobot.eventbus.EventBus;

public class BluetoothClientService {
    private static final boolean D = true;
    public static final String TAG = BluetoothClientService.class.getSimpleName();

    private Context context;

    private boolean isConnected = false;
    private boolean isConnecting = false;
    /**
     * Target of the automatic reconnect. It is set by connect with reconnectIfFailed, and by
     * switchClient. reconnect takes it, and stopReconnect and reset clear it.
     */
    private BluetoothDevice deviceToReconnect;
    private BluetoothClient bluetoothClient = null;
    /**
     * Lazily created singleton. reset sets it back to null, so the next getInstance builds a fresh
     * service.
     */
    private static BluetoothClientService _service;

    /**
     * Instance field initializers, mHandler included, run before this body, so the client gets a
     * non-null handler. enable() only starts turning the adapter on, so it may still be off when
     * this returns.
     */
    private BluetoothClientService(Context con) {
        context = con;
        bluetoothClient = new BluetoothClient(context, mHandler);
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            BluetoothAdapter.getDefaultAdapter().enable();
        }
    }

    /**
     * With no instance yet and a null context this returns null. Only the application context is
     * kept, so no activity is held by the singleton.
     */
    public static synchronized BluetoothClientService getInstance(Context context) {
        if (_service == null && context != null)
            _service = new BluetoothClientService(context.getApplicationContext());
        return _service;
    }

    /**
     * Takes over a client that is already connected. The old client is destroyed first so two
     * links never report to mHandler at once.
     */
    public void switchClient(BluetoothClient client) {
        synchronized (this) {
            if (bluetoothClient != null) {
                bluetoothClient.destroy();
            }
            bluetoothClient = client;
            // Its messages (data read, link lost) come to the service from now on
            client.setHandler(mHandler);
            // Recording the adopted device means a later loss reconnects to it, not to an older
            // target.
            deviceToReconnect = client.getConnectedDevice();

            DeviceManager.switchToDevice(client.getConnectedDevice());
        }
    }

    public BluetoothDevice getConnectedDevice() {
        if (bluetoothClient != null) {
            return bluetoothClient.getConnectedDevice();
        }
        return null;
    }

    public boolean isConnected() {
        if (bluetoothClient != null) {
            return bluetoothClient.getState() == BluetoothState.STATE_CONNECTED;
        }
        return false;
    }

    public void onConnected(BluetoothDevice device) {
        EventBus.getDefault().post(new BTConnectionConnectedEvent(device));
    }

    public void onConnectionLost(BluetoothDevice device) {
        EventBus.getDefault().post(new BTConnectionLostEvent(device));
        // Any message on this handler triggers reconnect; the value 0 is not read. Each loss
        // queues one message. reconnect returns early when already connected or connecting.
        mReconnectHandler.sendMessageDelayed(mReconnectHandler.obtainMessage(0), 1000);
    }

    public int getState() {
        return bluetoothClient.getState();
    }


    /**
     * When not connected, the request is dropped with a log line and nothing is queued. true only
     * means the bytes were handed to the client for writing.
     */
    public boolean sendRequest(CommandRequest req) {
        if (isConnected()) {
            bluetoothClient.write(req.toJSON().getBytes());
            return true;
        }

        Log.d(TAG, "Send " + req.cmd + " while bluetooth disconnected!");
        return false;
    }

    /**
     * The whole buffer is decoded with the platform default charset. stime 0 skips the expiry
     * check in route.
     */
    private void processResponse(byte[] readBuf) {
        Log.v(TAG, "processResponse");
        CommandSender.route(new String(readBuf), 0, context);
    }

    public void cancelAllRequests() {
    }

    public void connect(BluetoothDevice device) {
        connect(device, true);
    }

    /**
     * With reconnectIfFailed false the previous target is kept. For example, connect(a) then
     * connect(b, false) followed by a loss reconnects to a.
     */
    public void connect(BluetoothDevice device, boolean reconnectIfFailed) {
        synchronized (this) {
            if (reconnectIfFailed) {
                synchronized (this) {
                    deviceToReconnect = device;
                }
            }
            Log.d(TAG, "connect to " + device.getAddress());

            // This is a no-op; it has an empty body.
            cancelAllRequests();

            bluetoothClient.connect(device);
        }
    }

    /**
     * The target is read and cleared under the lock, and a new client bound to mHandler replaces
     * the destroyed one. connect(device) then stores the target again, because the one-argument
     * overload passes true.
     */
    private void reconnect() {
        if (isConnected() || (bluetoothClient != null && bluetoothClient.isConnecting())) {
            return;
        }

        BluetoothDevice device = null;
        synchronized (this) {
            if (deviceToReconnect == null) {
                return;
            }
            device = deviceToReconnect;
            deviceToReconnect = null;
            if (bluetoothClient != null) {
                bluetoothClient.destroy();
            }
            bluetoothClient = new BluetoothClient(context, mHandler);

            Log.d(TAG, "reconnect to " + device.getAddress());
        }
        connect(device);
    }

    /**
     * While connected the target is kept, so a later loss still triggers a reconnect.
     */
    public void stopReconnect() {
        synchronized (this) {
            if (!isConnected()) {
                deviceToReconnect = null;
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // MESSAGE_CONNECTED and MESSAGE_CONNECTION_LOST carry the BluetoothDevice in obj.
            switch (msg.what) {
                case BluetoothState.MESSAGE_STATE_CHANGE:
                    // arg1 is the new state
                    if (isConnected && msg.arg1 != BluetoothState.STATE_CONNECTED) {
                        isConnected = false;
                    }

                    // Set on entering STATE_CONNECTING. The next state message clears it, even a
                    // second STATE_CONNECTING. isConnected() asks the client, not these fields.
                    if (!isConnecting && msg.arg1 == BluetoothState.STATE_CONNECTING) {
                        isConnecting = true;
                    } else if (isConnecting) {
                        isConnecting = false;
                    }

                    break;
                case BluetoothState.MESSAGE_READ:
                    byte[] readBuf = (byte[]) msg.obj;
                    // Null or empty reads are dropped before routing.
                    if (readBuf != null && readBuf.length > 0) {
                        processResponse(readBuf);
                    }
                    break;
                case BluetoothState.MESSAGE_CONNECTED:
                    onConnected((BluetoothDevice) msg.obj);
                    break;

                case BluetoothState.MESSAGE_CONNECTION_LOST:
                    onConnectionLost((BluetoothDevice) msg.obj);
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mReconnectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            reconnect();
        }
    };

    /**
     * Connects to the device stored in DeviceModel with reconnect enabled. Nothing happens when no
     * device is stored or the link is already up.
     */
    public void connectDefault() {
        if (isConnected()) {
            return;
        }

        BluetoothDevice device = DeviceModel.getBluetoothDevice();
        if (device != null) {
            Log.d(TAG, "connectDefault to " + device.getAddress());

            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // Discovery slows down connection setup, so it is stopped first. The stored device is
            // connected, not remoteDevice.
            bluetoothAdapter.cancelDiscovery();
            BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(device.getAddress());
            if (remoteDevice != null) {
                connect(device);
            }
        }
    }

    /**
     * Tears down the client and clears all state, including the singleton, so getInstance builds a
     * new service next time.
     */
    public void reset() {
        if (bluetoothClient != null) {
            bluetoothClient.destroy();
        }

        bluetoothClient = null;
        deviceToReconnect = null;
        isConnected = false;
        isConnecting = false;
        _service = null;
    }

}
