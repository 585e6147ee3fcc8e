/*
 * Handles GeTui push events. Each transmitted payload is parsed as JSON and routed by its
 * "dat.type" value to broadcasts or a system notification. Each new client id is stored in
 * PublicData and posted to the server's bind_push endpoint. The handlers share static flags and
 * counters in PublicData with other screens. The pid, online-state and command-result callbacks
 * are empty.
 */
package com.alvevex.lcx.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.alvevex.lcx.Http.Net;
import com.alvevex.lcx.MainActivity;
import com.alvevex.lcx.Model.NomalModel;
import com.alvevex.lcx.Public.DeviceIdUtils;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.alvevex.lcx.utils.LcxApplication;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GeTuiIntentService extends GTIntentService {

	public GeTuiIntentService() {

	}

	@Override
	public void onReceiveServicePid(Context context, int pid) {
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		byte[] payload = msg.getPayload();

		// Decodes the bytes with the platform default charset.
		String data = new String(payload);
		JSONObject json = null;
		Intent intent=new Intent();
		try {
			json = new JSONObject(data);
			Bundle bundle=new Bundle();
			// Type "2" is a chat message: nickname and text go out in the "action.refreshDig"
			// broadcast. Any missing key throws JSONException, and the catch below then drops the
			// rest of this payload.
			if ("2".equals(json.getJSONObject("dat").getString("type"))) {
				bundle.putString("a", json.getJSONObject("dat").getJSONObject("msg").getJSONObject("senderInfo").getString("nickname"));
				bundle.putString("b", json.getJSONObject("dat").getJSONObject("msg").getString("txt"));
				intent.putExtras(bundle);
				intent.setAction("action.refreshDig");

				// isSHowHongDian is always set to the opposite of isInCHat.
				if (!PublicData.isInCHat){
					PublicData.isSHowHongDian=true;

				}else{
					PublicData.isSHowHongDian=false;
				}


				// Broadcasts go out only when PublicData.uid is non-empty, so nothing is sent
				// before a user id is known.
				if (PublicData.uid.length() > 0) {
					context.sendBroadcast(intent);
					// An open chat listens for "action.refresh" and shows the pushed message
					LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action.refresh").putExtra("reslut", json.getJSONObject("dat").getJSONObject("msg").toString()));
				}
			}
			// Type "0" shows the top-level "alert" text as a notification; tapping it opens
			// MainActivity.
			if ("0".equals(json.getJSONObject("dat").getString("type"))) {
				String alert = json.getString("alert");
				PendingIntent intent2 = PendingIntent.getActivity(this, 0,
						new Intent(this, MainActivity.class), 0);

				NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification.Builder builder = new Notification.Builder(this);
				// Android 8+ (targetSdk 26+) shows a notification only in a channel
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					manager.createNotificationChannel(new NotificationChannel("push", "推送", NotificationManager.IMPORTANCE_DEFAULT));
					builder.setChannelId("push");
				}
				Notification notify = builder
						.setSmallIcon(R.drawable.push).setTicker(alert)
						.setContentText(alert).setContentIntent(intent2)
						.setNumber(1).getNotification();
				// Auto-cancel removes the notification once it is tapped.
				notify.flags |= Notification.FLAG_AUTO_CANCEL;
				// The fixed id 1 makes each new notification replace the previous one.
				manager.notify(1, notify);
			}
			if ("1".equals(json.getJSONObject("dat").getString("type"))){
				// The counter is incremented before "alert" is read, so it still grows if that key
				// is missing.
				PublicData.jiluxiaoxishuzi++;
				String alert = json.getString("alert");
				// Same extras keys as type "2", but with a fixed title and the alert text as body.
				bundle.putString("a", "您有一条新消息");
				bundle.putString("b", alert);
				intent.putExtras(bundle);
				intent.setAction("actionrefreshmsg");
				if (PublicData.uid.length() > 0) {
					context.sendBroadcast(intent);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceiveClientId(Context context, String clientid) {
		Log.e("GTIntentService", "onReceiveClientId -> " + "clientid = " + clientid);
		// The id must be stored before the upload, because shangchuangcid reads PublicData.cid.
		PublicData.cid = clientid;
		shangchuangcid();

	}


	// Registers the push client id for this device with the server
	private void shangchuangcid() {
		// Sends device_id, os "1" and push_id to the server.
		String url = PublicData.getServerUrl() + "/api/user/bind_push";
		Map<String, String> parm = new HashMap<>();
		parm.put("device_id", DeviceIdUtils.getUUID(LcxApplication
				.getAppContext()));
		parm.put("os", "1");
		parm.put("push_id", PublicData.cid);

		// The post runs asynchronously; a failure is ignored and the id is not re-sent until the
		// SDK reports a client id again.
		Net.doPost(url, parm, new Callback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {

				String aString = response.body().string();
				Gson gson = new Gson();
				NomalModel ecModel = gson.fromJson(aString, NomalModel.class);
				// A status of 1 only logs success; other statuses are not acted on.
				if (ecModel.getStatus() == 1) {
					Log.i("OK", "(\uffe2\ufe3f\u032b\u033f\uffe2\u2606)");
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {

			}
		});
	}
	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
	}
	

}
