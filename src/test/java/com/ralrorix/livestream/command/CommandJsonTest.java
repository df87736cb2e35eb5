/*
 * Pins the JSON wire format of commands and replies. Requests are checked key by key through
 * org.json. Each reply is serialized with toJSON, sent by route() to the class its cmd selects in
 * ROUTE, and parsed back by Gson, so a field dropped or renamed on either side fails a test. The
 * Robolectric runner supplies the Android org.json classes that the assertions use.
 */
package com.ralrorix.livestream.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.google.gson.Gson;
import com.ralrorix.livestream.command.request.CommandRequest;
import com.ralrorix.livestream.command.request.net.NetControlCommandRequest;
import com.ralrorix.livestream.command.request.stream.StartLivestreamCommandRequest;
import com.ralrorix.livestream.command.request.stream.StreamingProfileRequest;
import com.ralrorix.livestream.command.request.stream.WatermarkCommandRequest;
import com.ralrorix.livestream.command.request.wifi.ConnectWifiCommandRequest;
import com.ralrorix.livestream.command.response.CommandResponse;
import com.ralrorix.livestream.command.response.error.ExpiredCommandErrorResponse;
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
import com.ralrorix.model.StreamStatus;
import com.ralrorix.wifi.WifiData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The JSON of the commands and replies, parsed back the way the client's CommandSender.route does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommandJsonTest {
	// The class CommandSender.route reads each cmd into
	private static final Map<String, Class<? extends CommandResponse>> ROUTE = new HashMap<>();
	static {
		// Keys are cmd strings. The two error replies in the loop below have no entry of their
		// own: they parse as whatever class their cmd picks, and the loop compares only reqId,
		// code and message.
		ROUTE.put("deviceStatus", StatusCommandResponse.class);
		ROUTE.put("wifiList", WifiListCommandResponse.class);
		ROUTE.put("netControl", NetControllCommandResponse.class);
		ROUTE.put("connectWifi", ConnectWifiCommandResponse.class);
		ROUTE.put("startLivestream", StartLiveStreamCommandResponse.class);
		ROUTE.put("watermark", WatermarkCommandResponse.class);
		ROUTE.put("stopLivestream", StopLivestreamCommandResponse.class);
		ROUTE.put("profile", StreamingProfileResponse.class);
		ROUTE.put("stateChange", StateChangeResponse.class);
	}

	/**
	 * Reads only cmd, with org.json, to pick a class, then lets Gson build a new object of that
	 * class from the same text, so nothing survives but what the JSON carries. A missing cmd
	 * throws JSONException, and a cmd not in ROUTE hands Gson a null class, which also throws.
	 */
	private static CommandResponse route(CommandResponse reply) throws Exception {
		String json = reply.toJSON();
		return new Gson().fromJson(json, ROUTE.get(new JSONObject(json).getString("cmd")));
	}

	/**
	 * Only the listed keys are checked, so a request that writes extra keys still passes.
	 */
	@Test
	public void requestsWriteTheKeysTheBoxReads() throws Exception {
		WifiData wifi = new WifiData("office");
		wifi.passwd = "12345678";
		JSONObject connect = new JSONObject(new ConnectWifiCommandRequest(wifi).toJSON());
		assertEquals("connectWifi", connect.getString("cmd"));
		// The password sits under data, so the Wi-Fi entry is nested, while netControl below
		// writes netType and isOn at the top level.
		assertEquals("12345678", connect.getJSONObject("data").getString("passwd"));

		JSONObject net = new JSONObject(new NetControlCommandRequest(2, true).toJSON());
		assertEquals("netControl", net.getString("cmd"));
		assertEquals(2, net.getInt("netType"));
		assertEquals(true, net.getBoolean("isOn"));

		StartLivestreamCommandRequest startReq = new StartLivestreamCommandRequest(null, "42", "Launch", "logo", "rtmp://x/live");
		JSONObject start = new JSONObject(startReq.toJSON());
		assertEquals("42", start.getString("activityId"));
		assertEquals("rtmp://x/live", start.getString("pushUrl"));
		// reqId goes out as a number equal to the request's own field; getLong throws if the key
		// is absent.
		assertEquals(startReq.reqId, start.getLong("reqId"));
		assertFalse(start.has("CMD") || start.has("COUNTER") || start.has("CREATOR"));

		assertEquals(2, new JSONObject(new StreamingProfileRequest(2).toJSON()).getInt("encodingSizeLevel"));
		// The values 3, 40 and 128 come back under position, size and alpha in that order; the
		// first argument is not checked.
		JSONObject mark = new JSONObject(new WatermarkCommandRequest("b64", 3, 40, 128).toJSON());
		assertEquals("watermark", mark.getString("cmd"));
		assertEquals(3, mark.getInt("position"));
		assertEquals(40, mark.getInt("size"));
		assertEquals(128, mark.getInt("alpha"));

		// Replies are matched to requests by reqId
		assertNotEquals(new CommandRequest("a").reqId, new CommandRequest("a").reqId);
	}

	/**
	 * A shared field that a reply leaves out of its JSON, or writes under a name the parsed class
	 * does not read, comes back as the Java default and fails the matching assertion.
	 */
	@Test
	public void everyReplyKeepsReqIdCodeAndMessageThroughTheClient() throws Exception {
		CommandRequest req = new StartLivestreamCommandRequest(null, "42", "Launch", "logo", "rtmp://x/live");
		// Each reply that takes a reqId gets 7; the two error responses are built from a request
		// and from a cmd name instead.
		for (CommandResponse reply : Arrays.asList(new StatusCommandResponse(7), NetControllCommandResponse.error(7, "off"),
				ConnectWifiCommandResponse.succeed(7), StartLiveStreamCommandResponse.error(7, "no"),
				WatermarkCommandResponse.succeed(7), StopLivestreamCommandResponse.error(7, "no"),
				StreamingProfileResponse.succeed(7), WifiListCommandResponse.error(7, "no"),
				new StreamAlreadyStartedErrorResponse(req), new ExpiredCommandErrorResponse("startLivestream"))) {
			CommandResponse back = route(reply);
			assertEquals(reply.toJSON(), reply.reqId, back.reqId);
			assertEquals(reply.toJSON(), reply.code, back.code);
			assertEquals(reply.toJSON(), reply.message, back.message);
		}

		// The fixed values: the already-started error carries code 511 and the reqId of the
		// request it answers, and the expired error carries 501.
		CommandResponse started = route(new StreamAlreadyStartedErrorResponse(req));
		assertEquals(511, started.code);
		assertEquals(req.reqId, started.reqId);
		assertEquals(501, route(new ExpiredCommandErrorResponse("startLivestream")).code);
		// has() is false only when no message key was written, so even a null message would fail
		// here.
		assertFalse(new JSONObject(StreamingProfileResponse.succeed(7).toJSON()).has("message"));
	}

	/**
	 * A state change is built from a status alone; it must come back with reqId 0 and its nested
	 * StreamStatus fields intact.
	 */
	@Test
	public void stateChangeIsUnsolicitedWithReqIdZero() throws Exception {
		StreamStatus status = new StreamStatus();
		status.state = 2;
		status.liveActivityId = "42";
		StateChangeResponse back = (StateChangeResponse) route(new StateChangeResponse(status));
		assertEquals(0, back.reqId);
		assertEquals(2, back.status.state);
		assertEquals("42", back.status.liveActivityId);
	}

	@Test
	public void wifiListDropsTheCurrentNetworkAndHidesPlaceholders() throws Exception {
		WifiData office = new WifiData("office");
		ArrayList<WifiData> scan = new ArrayList<>(Arrays.asList(new WifiData("office"), new WifiData("home")));
		// office is both the current network and one of the 2 scanned, so the reply lists 1 (home)
		// and keeps office only as currentWifi; the scanned office is a separate object, so the
		// match is not by reference.
		WifiListCommandResponse back = (WifiListCommandResponse) route(new WifiListCommandResponse(office, scan, 7));
		assertEquals(1, back.getWifiList().size());
		assertEquals("home", back.getWifiList().get(0).ssid);
		assertEquals("office", back.getCurrentWifi().ssid);

		// These two placeholders, SSID_NULL with MAC_NULL and SSID_UNKNOWN alone, each give no
		// currentWifi and remove nothing, so both scanned networks stay listed.
		WifiData none = new WifiData(WifiListCommandResponse.SSID_NULL);
		none.mac = WifiListCommandResponse.MAC_NULL;
		for (WifiData placeholder : Arrays.asList(none, new WifiData(WifiListCommandResponse.SSID_UNKNOWN))) {
			// scan is reused after the first reply, so expecting 2 here also requires that
			// building a reply leaves the given list unchanged.
			back = (WifiListCommandResponse) route(new WifiListCommandResponse(placeholder, scan, 7));
			assertNull(back.getCurrentWifi());
			assertEquals(2, back.getWifiList().size());
		}
	}
}
