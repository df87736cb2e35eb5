// Stand-in for the live-streaming box (a device) with one Bluetooth address, as seen through the
// realtime tree (com.telteria.client). It answers the commands CommandSender pushes under
// device/<address>/server/request on device/<address>/server/response, with the program's own
// reply classes; it keeps its Wi-Fi and stream state and, while started, publishes
// device/<address>/status, stream/status and online once a second (a Runnable posted on the main
// looper; publish() does one report at once), plus a stateChange reply when the state changes.
package standin;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ralrorix.common.State;
import com.ralrorix.livestream.client.net.TelteRiaFactory;
import com.ralrorix.livestream.command.CommandConstants;
import com.ralrorix.livestream.command.request.net.NetControlCommandRequest;
import com.ralrorix.livestream.command.request.stream.StartLivestreamCommandRequest;
import com.ralrorix.livestream.command.request.stream.StreamingProfileRequest;
import com.ralrorix.livestream.command.request.wifi.ConnectWifiCommandRequest;
import com.ralrorix.livestream.command.response.CommandResponse;
import com.ralrorix.livestream.command.response.error.StreamAlreadyStartedErrorResponse;
import com.ralrorix.livestream.command.response.net.NetControllCommandResponse;
import com.ralrorix.livestream.command.response.status.StateChangeResponse;
import com.ralrorix.livestream.command.response.status.StatusCommandResponse;
import com.ralrorix.livestream.command.response.stream.StartLiveStreamCommandResponse;
import com.ralrorix.livestream.command.response.stream.StopLivestreamCommandResponse;
import com.ralrorix.livestream.command.response.stream.StreamingProfileResponse;
import com.ralrorix.livestream.command.response.stream.WatermarkCommandResponse;
import com.ralrorix.livestream.command.response.wifi.ConnectWifiCommandResponse;
import com.ralrorix.livestream.command.response.wifi.WifiListCommandResponse;
import com.ralrorix.model.BoxStatus;
import com.ralrorix.model.EthernetNetStatus;
import com.ralrorix.model.MobileNetStatus;
import com.ralrorix.model.NetStatus;
import com.ralrorix.model.StreamStatus;
import com.ralrorix.model.WifiNetStatus;
import com.ralrorix.wifi.WifiData;
import com.telteria.client.ChildEventListener;
import com.telteria.client.DataSnapshot;
import com.telteria.client.ServerValue;
import com.telteria.client.Telteria;
import com.telteria.client.TelteriaError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Box {
    public static final int STATE_IDLE = State.READY;          // shown by the app as no activity
    public static final int STATE_STREAMING = State.STREAMING; // the state the app reads as streaming

    private final String address;
    private final Gson gson = new Gson();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, WifiData> networks = new HashMap<>();
    private WifiData currentWifi;
    private boolean wifiOn = true;
    private boolean running;
    private final StreamStatus stream = new StreamStatus();

    private final Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            if (running) {
                publish();
                main.postDelayed(this, 1000);
            }
        }
    };

    private final ChildEventListener requests = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
            Object json = ((Map<?, ?>) dataSnapshot.getValue()).get("json");
            dataSnapshot.getRef().removeValue();
            CommandResponse reply = json == null ? null : answer((String) json);
            if (reply != null) {
                respond(reply);
            }
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {
        }

        @Override
        public void onCancelled(TelteriaError telteriaError) {
        }
    };

    public Box(String address) {
        this.address = address;
        stream.state = STATE_IDLE;
        stream.streamText = "IDLE";
    }

    /** A network the box can see; password null for an open one. */
    public void addNetwork(String ssid, String password, int level) {
        WifiData w = new WifiData(ssid);
        w.passwd = password;
        w.capabilities = password == null ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]";
        w.level = String.valueOf(level);
        // Each network gets an invented MAC, also used as its BSSID: the first one added is
        // 02:00:00:00:00:01, the next 02:00:00:00:00:02.
        w.mac = String.format("02:00:00:00:00:%02x", networks.size() + 1);
        w.bssid = w.mac;
        networks.put(ssid, w);
    }

    /** The channel id the box reports while streaming (null for none). */
    public void setChannelId(String channelId) {
        stream.channelId = channelId;
    }

    /** Answers requests and starts the once-a-second heartbeat on the main looper. */
    public void start() {
        running = true;
        node(CommandConstants.WILD_DOG_SERVER_REQUEST_PATH).addChildEventListener(requests);
        main.post(heartbeat);
    }

    public void stop() {
        running = false;
        main.removeCallbacks(heartbeat);
        node(CommandConstants.WILD_DOG_SERVER_REQUEST_PATH).removeEventListener(requests);
        node("online").setValue(false);
    }

    /** Lists the box under bridge/<key>/devices as [address, name], as the search screen reads. */
    public void announce(String key, String name) {
        new Telteria(TelteRiaFactory.URL + "bridge/" + key + "/devices").push().setValue(Arrays.asList(address, name));
    }

    /** One heartbeat: status, stream/status and online. */
    public void publish() {
        node("status").setValue(boxStatus().toJson());
        node("stream/status").setValue(streamStatus().toJson());
        node("online").setValue(true);
    }

    /** The stream state as the box would report it now. */
    public StreamStatus streamStatus() {
        stream.time = System.currentTimeMillis();
        boolean on = stream.state == STATE_STREAMING;
        // Rates are fixed figures, not measured: 44 audio, 25 video fps and 1200 bitrate while
        // streaming, "0" otherwise.
        stream.audioFps = on ? "44" : "0";
        stream.videoFps = on ? "25" : "0";
        stream.totalAVBitrate = on ? "1200" : "0";
        return gson.fromJson(gson.toJson(stream), StreamStatus.class);
    }

    private BoxStatus boxStatus() {
        BoxStatus b = new BoxStatus();
        b.timestamp = System.currentTimeMillis();
        b.streamStatus = streamStatus();
        // Battery, mobile and Ethernet links, signal and the last figure are the same fixed values
        // in every report; only the Wi-Fi part follows currentWifi.
        b.battery = "100";
        b.netStatus = new NetStatus(new MobileNetStatus(true, "46000", "4G"),
                new WifiNetStatus(currentWifi != null, currentWifi == null ? null : currentWifi.ssid),
                new EthernetNetStatus(true), -70, "102400");
        return b;
    }

    private CommandResponse answer(String json) {
        JsonObject request = gson.fromJson(json, JsonObject.class);
        long reqId = request.get("reqId").getAsLong();
        switch (request.get("cmd").getAsString()) {
            case "deviceStatus": {
                StatusCommandResponse r = new StatusCommandResponse(reqId);
                r.setBoxStatus(boxStatus());
                return r;
            }
            case "wifiList": {
                if (!wifiOn) {
                    return WifiListCommandResponse.error(reqId, "WiFi已关闭");
                }
                ArrayList<WifiData> list = new ArrayList<>();
                for (WifiData w : networks.values()) {
                    list.add(visible(w));
                }
                return new WifiListCommandResponse(currentWifi == null ? null : visible(currentWifi), list, reqId);
            }
            case "connectWifi": {
                WifiData want = gson.fromJson(json, ConnectWifiCommandRequest.class).getWifiData();
                WifiData w = want == null ? null : networks.get(want.ssid);
                if (!wifiOn || w == null) {
                    return ConnectWifiCommandResponse.error(reqId, "WiFi不可用");
                }
                if (w.passwd != null && !w.passwd.equals(want.passwd)) {
                    return ConnectWifiCommandResponse.error(reqId, "密码错误");
                }
                currentWifi = w;
                return ConnectWifiCommandResponse.succeed(reqId);
            }
            case "netControl": {
                NetControlCommandRequest req = gson.fromJson(json, NetControlCommandRequest.class);
                if (req.netType != 1) {
                    return NetControllCommandResponse.error(reqId, "不支持的网络类型");
                }
                wifiOn = req.isOn;
                if (!wifiOn) {
                    currentWifi = null;
                }
                return NetControllCommandResponse.succeed(reqId);
            }
            case "startLivestream": {
                StartLivestreamCommandRequest req = gson.fromJson(json, StartLivestreamCommandRequest.class);
                if (stream.state == STATE_STREAMING) {
                    return new StreamAlreadyStartedErrorResponse(req);
                }
                // Only the reported state changes; no media is captured or sent. The success reply
                // goes out first, then changeState pushes the stateChange reply and a heartbeat.
                respond(StartLiveStreamCommandResponse.succeed(reqId));
                stream.liveActivityId = req.activityId;
                stream.liveActivityTitle = req.activityTitle;
                JsonObject ls = req.data == null ? null : gson.fromJson(req.data, JsonObject.class);
                stream.liveStreamId = ls != null && ls.has("id") ? ls.get("id").getAsString() : null;
                changeState(STATE_STREAMING, "STREAMING");
                return null;
            }
            case "stopLivestream": {
                if (stream.state != STATE_STREAMING) {
                    return StopLivestreamCommandResponse.error(reqId, "没有正在进行的直播");
                }
                respond(StopLivestreamCommandResponse.succeed(reqId));
                stream.liveActivityId = null;
                stream.liveActivityTitle = null;
                stream.liveStreamId = null;
                changeState(STATE_IDLE, "IDLE");
                return null;
            }
            case "profile": {
                int level = gson.fromJson(json, StreamingProfileRequest.class).encodingSizeLevel;
                if (level < 0 || level > 4) {
                    return StreamingProfileResponse.error(reqId, "不支持的清晰度");
                }
                stream.encodingSizeLevel = level;
                return StreamingProfileResponse.succeed(reqId);
            }
            case "watermark":
                return WatermarkCommandResponse.succeed(reqId);
            default:
                return null;
        }
    }

    private void changeState(int state, String text) {
        stream.state = state;
        stream.streamText = text;
        respond(new StateChangeResponse(streamStatus()));
        publish();
    }

    private void respond(CommandResponse reply) {
        HashMap<String, Object> val = new HashMap<>();
        val.put("time", ServerValue.TIMESTAMP);
        val.put("json", reply.toJSON());
        node(CommandConstants.WILD_DOG_SERVER_RESPONSE_PATH).push().setValue(val);
    }

    // A network as the box lists it: without its password.
    private WifiData visible(WifiData w) {
        WifiData copy = gson.fromJson(gson.toJson(w), WifiData.class);
        copy.passwd = null;
        return copy;
    }

    private Telteria node(String path) {
        return TelteRiaFactory.getTelteRia(path, address);
    }
}
