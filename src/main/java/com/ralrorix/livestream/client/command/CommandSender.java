/*
 * Matches command requests with their responses by reqId. sendCommand stores the request and its
 * listener in requestsSparseArray. It then sends the request over Bluetooth and pushes a copy to a
 * network path keyed by the stored device's address. It also starts a single timer that fails
 * requests still waiting after TIMEOUT seconds. Responses reach route from Bluetooth with stime 0,
 * and from NetResponseObserver with the push time. Responses with reqId 0 go to routeUnsolicited,
 * which posts status events. For any other response, the entry is taken out of the map under the
 * class lock, so whichever copy arrives first calls onSuccess or onError and later copies find
 * nothing. clearData drops all pending entries and the timer.
 */
package com.ralrorix.livestream.client.command;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;
import android.util.LongSparseArray;

import com.google.gson.Gson;
import com.telteria.client.ServerValue;
import com.telteria.client.Telteria;
import com.ralrorix.livestream.client.BaseApplication;
import com.ralrorix.livestream.client.bluetooth.BluetoothClientService;
import com.ralrorix.livestream.client.event.BoxStatusChangeEvent;
import com.ralrorix.livestream.client.model.ClientStreamStatus;
import com.ralrorix.livestream.client.model.DeviceModel;
import com.ralrorix.livestream.client.net.TelteRiaFactory;
import com.ralrorix.livestream.client.stream.StreamStatusObserver;
import com.ralrorix.livestream.command.CommandConstants;
import com.ralrorix.livestream.command.request.CommandRequest;
import com.ralrorix.livestream.command.response.CommandResponse;
import com.ralrorix.livestream.command.response.net.NetControllCommandResponse;
import com.ralrorix.livestream.command.response.status.StateChangeResponse;
import com.ralrorix.livestream.command.response.status.StatusCommandResponse;
import com.ralrorix.livestream.command.response.stream.StartLiveStreamCommandResponse;
import com.ralrorix.livestream.command.response.stream.StopLivestreamCommandResponse;
import com.ralrorix.livestream.command.response.stream.StreamingProfileResponse;
import com.ralrorix.livestream.command.response.stream.WatermarkCommandResponse;
import com.ralrorix.livestream.command.response.wifi.ConnectWifiCommandResponse;
import com.ralrorix.livestream.command.response.wifi.WifiListCommandResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class CommandSender {
    public static final String TAG = "CommandSender";
    /**
     * In seconds, compared with req.time in milliseconds. For example, req.time 10000 expires once
     * now passes 25000.
     */
    public static final int TIMEOUT = 15; // request timeout 15 seconds
    /**
     * In milliseconds. Only responses with a positive stime, which come from the network, are
     * checked against it.
     */
    public static final int EXPIRED_TIME = 30 * 1000; // 30 seconds

    /**
     * Pairs a request with its listener. req.time drives the timeout and req.reqId is the map key.
     */
    private static class RequestAndListener {
        CommandRequest req;
        CommandRequestListener listener;

        RequestAndListener(CommandRequest r, CommandRequestListener l) {
            req = r;
            listener = l;
        }
    }

    public interface CommandRequestListener {
        void onSuccess(CommandResponse result);

        void onError(String err);

        void onCancel();
    }

    /**
     * Keyed by reqId and guarded by the CommandSender.class lock. static synchronized methods take
     * that same lock.
     */
    public static LongSparseArray<RequestAndListener> requestsSparseArray = new LongSparseArray<>();
    private static ScheduledThreadPoolExecutor executorService = null;

    public static void sendCommand(CommandRequest req, CommandRequestListener l) {
        // Registered before sending, so a fast response finds its listener
        synchronized (CommandSender.class) {
            requestsSparseArray.put(req.reqId, new RequestAndListener(req, l));
        }

        // The result is ignored. If Bluetooth is down, the entry stays and is answered through the
        // network copy or failed by the timeout.
        BluetoothClientService.getInstance(BaseApplication.get()).sendRequest(req);

        BluetoothDevice device = DeviceModel.getBluetoothDevice();
        // The network copy is pushed whether or not the Bluetooth send worked. With no stored
        // device only Bluetooth is tried.
        if (device != null) {
            Telteria ref = TelteRiaFactory.getTelteRia(CommandConstants.WILD_DOG_SERVER_REQUEST_PATH, device.getAddress());
            HashMap<String, Object> val = new HashMap<>();
            val.put("time", ServerValue.TIMESTAMP);
            val.put("json", req.toJSON());
            ref.push().setValue(val);
        }

        synchronized (CommandSender.class) {
            // Created once and lazily, with one thread. It checks every 500 ms after a first 500
            // ms delay. clearData shuts it down and sets it to null so the next send starts a new
            // one.
            if (executorService == null) {
                executorService = new ScheduledThreadPoolExecutor(1);
                executorService.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        checkTimeout();
                    }
                }, 500, 500, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Handles responses with reqId 0. stateChange becomes a stream status update and deviceStatus
     * becomes a box status event. Other commands and parse errors are ignored. It always returns
     * true, so the network copy is deleted.
     */
    public static synchronized boolean routeUnsolicited(String data) {
        try {
            String cmd = new JSONObject(data).getString("cmd");
            Gson gson = new Gson();
            switch (cmd) {
                case "stateChange": {
                    Log.d(TAG, "Got " + cmd + ", " + data);
                    StateChangeResponse resp = gson.fromJson(data, StateChangeResponse.class);
                    StreamStatusObserver.postStreamStatus(new ClientStreamStatus(resp.status));
                    break;
                }

                case "deviceStatus": {
                    Log.d(TAG, "Got " + cmd + ", " + data);
                    StatusCommandResponse resp = gson.fromJson(data, StatusCommandResponse.class);
                    EventBus.getDefault().post(new BoxStatusChangeEvent(resp.boxStatus));
                    break;
                }
            }
        } catch (Throwable e) {
            Log.v(TAG, e.getLocalizedMessage());
        }

        return true;
    }

    /**
     * Returns false only when nothing could be parsed, meaning an unknown cmd or a JSON or Gson
     * failure. NetResponseObserver keeps such entries on the server.
     */
    public static boolean route(String data, long stime, Context context) {
        CommandResponse resp = null;

        try {
            String cmd = new JSONObject(data).getString("cmd");
            Gson gson = new Gson();
            switch (cmd) {
                case "deviceStatus": {
                    resp = gson.fromJson(data, StatusCommandResponse.class);
                    Log.d("StatusCommandRequest", data);
                    break;
                }

                case "wifiList": {
                    resp = gson.fromJson(data, WifiListCommandResponse.class);
                    Log.d("WifiListCommandRequest", data);
                    break;
                }

                case "netControl": {
                    resp = gson.fromJson(data, NetControllCommandResponse.class);
                    Log.d("NetControllRequest", data);
                    break;
                }

                case "connectWifi": {
                    resp = gson.fromJson(data, ConnectWifiCommandResponse.class);
                    Log.d("ConnectWifiRequest", data);
                    break;
                }

                case "startLivestream": {
                    resp = gson.fromJson(data, StartLiveStreamCommandResponse.class);
                    Log.d("StartLivestreamRequest", data);
                    break;
                }

                case "watermark": {
                    resp = gson.fromJson(data, WatermarkCommandResponse.class);
                    Log.d("WatermarkCommandRequest", data);
                    break;
                }

                case "stopLivestream": {
                    resp = gson.fromJson(data, StopLivestreamCommandResponse.class);
                    Log.d("StopLivestreamRequest", data);
                    break;
                }

                case "profile": {
                    resp = gson.fromJson(data, StreamingProfileResponse.class);
                    Log.d("StreamingProfileRequest", data);
                    break;
                }

                case "stateChange": {
                    resp = gson.fromJson(data, StateChangeResponse.class);
                    Log.d("StateChangeResponse", data);
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }

        if (resp == null) {
            return false;
        } else if (resp.reqId == 0) {
            return routeUnsolicited(data);
        }

        long now = System.currentTimeMillis();
        // Math.abs drops responses too far off in either direction. For example, stime 100000 and
        // now 140000 give 40000, which is over 30000. The response counts as handled and the
        // listener is left to the timeout.
        if (stime > 0 && Math.abs(now - stime) > EXPIRED_TIME) {
            return true;
        }

        RequestAndListener rl;
        synchronized (CommandSender.class) {
            // Reading and removing in one locked step lets only one of the Bluetooth and network
            // copies reach the listener.
            rl = requestsSparseArray.get(resp.reqId);
            requestsSparseArray.remove(resp.reqId);
        }

        // A second copy of a response, or one whose request already timed out, ends here.
        if (rl == null || rl.listener == null) {
            Log.d(TAG, "Can't find listener for request " + resp.reqId);
            return true;
        }
        try {
            // A nonzero code is an error and only resp.message is passed on. A zero code delivers
            // the full response.
            if (resp.code != 0) {
                rl.listener.onError(resp.message);
            } else {
                rl.listener.onSuccess(resp);
            }
        } catch (Throwable err) {
            Log.e(TAG, "", err);
        }

        return true;
    }

    /**
     * Drops the entry without calling the listener; a later response for this reqId is then
     * ignored.
     */
    public static void removeListener(long reqId) {
        synchronized (CommandSender.class) {
            requestsSparseArray.remove(reqId);
        }
    }

    /**
     * Runs on the timer thread, so onError for timeouts arrives off the main thread. The method
     * holds the class lock, and expired entries are collected first and then reported.
     */
    private static synchronized void checkTimeout() {
        long now = System.currentTimeMillis();
        ArrayList<RequestAndListener> expiredRequests = new ArrayList<>();
        synchronized (CommandSender.class) {
            for (int i = 0; i < requestsSparseArray.size(); ++i) {
                long key = requestsSparseArray.keyAt(i);
                RequestAndListener rl = requestsSparseArray.get(key);
                if (rl != null && (rl.req.time + TIMEOUT * 1000) < now) {
                    expiredRequests.add(rl);
                    requestsSparseArray.remove(rl.req.reqId);
                }
            }
        }

        for (RequestAndListener rl : expiredRequests) {
            if (rl.listener != null) {
                try {
                    // Listeners receive a fixed timeout message as the error text.
                    rl.listener.onError("请求超时，请稍后重试。");
                } catch (Exception e) {
                    Log.e(TAG, "Call request onError exception", e);
                }
            }
        }
    }

    /**
     * Pending listeners get no callback. The timer is shut down; the next sendCommand starts a new one.
     */
    public static void clearData() {
        requestsSparseArray.clear();
        if (executorService != null) {
            executorService.shutdown();
        }
        executorService = null;
    }
}
