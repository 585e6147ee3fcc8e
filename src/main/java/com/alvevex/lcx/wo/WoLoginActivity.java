/*
 * Logs in through WeChat or QQ in two steps. First, the share SDK's getPlatformInfo returns the
 * user's openid, name and icon; then sendLogin posts them to the server together with the platform
 * type. A reply with status 1 fills PublicData, writes the same keys and types that LcxApplication
 * reads at start, and closes the screen. Every other outcome only shows a toast and leaves the
 * screen open.
 */
package com.alvevex.lcx.wo;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alvevex.lcx.Http.Net;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录 with WeChat or QQ: the platform's identity goes to /api/user/login, whose answer is the login
 * kept in PublicData and in prefs "user_info".
 */
public class WoLoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wo_login);
        findViewById(R.id.wo_login_fanhui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.wo_login_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(SHARE_MEDIA.WEIXIN, "weixin");
            }
        });
        findViewById(R.id.wo_login_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(SHARE_MEDIA.QQ, "qq");
            }
        });
    }

    /**
     * type is the platform name the server receives ("weixin" or "qq"), kept separate from the SDK
     * enum that selects the platform.
     */
    private void login(SHARE_MEDIA platform, final String type) {
        UMShareAPI.get(this).getPlatformInfo(this, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                // openid, name and iconurl are read from the SDK's user info map, and a key that
                // is absent comes through here as null.
                sendLogin(type, map.get("openid"), map.get("name"), map.get("iconurl"));
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                toast("授权失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                toast("取消登录");
            }
        });
    }

    private void sendLogin(String type, String openid, String nickname, String pic) {
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("openid", openid);
        map.put("nickname", nickname);
        map.put("pic", pic);
        Net.doPost(PublicData.getServerUrl() + "/api/user/login", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                toast("网络异常");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // body().string() reads the whole body and can be called only once per response,
                // so the text is kept in result.
                String result = response.body().string();
                Log.i("登录", result);
                try {
                    JSONObject json = new JSONObject(result);
                    // optInt returns 0 when status is absent, so a reply without it counts as a
                    // failure; the toast shows msg, or 登录失败 when msg is missing.
                    if (json.optInt("status") != 1) {
                        toast(json.optString("msg", "登录失败"));
                        return;
                    }
                    // getJSONObject and getString throw when dat, uid or token_id is missing,
                    // which ends in the catch below with 登录失败. nickname and pic default to "" and
                    // quanxian to 0.
                    JSONObject dat = json.getJSONObject("dat");
                    PublicData.uid = dat.getString("uid");
                    PublicData.token_id = dat.getString("token_id");
                    PublicData.nickname = dat.optString("nickname");
                    PublicData.pic = dat.optString("pic");
                    PublicData.hasQuanxian = dat.optInt("quanxian");
                    // commit writes synchronously, so the prefs already hold the login when finish
                    // closes the screen.
                    getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                            .putString("uid", PublicData.uid)
                            .putString("token_id", PublicData.token_id)
                            .putString("nickname", PublicData.nickname)
                            .putString("pic", PublicData.pic)
                            .putInt("quanxian", PublicData.hasQuanxian)
                            .commit();
                    finish();
                } catch (JSONException e) {
                    toast("登录失败");
                }
            }
        });
    }

    /**
     * Can be called from any thread: runOnUiThread runs the toast at once on the UI thread, or
     * posts it there from other threads. The application context is used because the activity may
     * already be finishing.
     */
    private void toast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
