/*
 * Feedback screen: it focuses a text box, raises the soft keyboard shortly after opening, and
 * sends the typed text to the feedback endpoint when the send label is tapped. The send and back
 * controls both hide the keyboard first. A status-1 reply closes the screen and shows a thank-you
 * toast. Other statuses and network failures leave the screen open with no message.
 */
package com.alvevex.lcx.wo;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alvevex.lcx.Http.Net;
import com.alvevex.lcx.Model.NomalModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class UserRequstActivity extends AppCompatActivity {
    TextView fa;
    ImageView fan;
    EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_requst);
        fa = (TextView) findViewById(R.id.User_fa_fasong);
        // editText is assigned below. Clicks only arrive after onCreate returns, so it is set by then.
        fa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                // The text goes as it stands, so an empty box sends an empty string; hide runs
                // first so the keyboard is gone before the request.
                yonghufankui(String.valueOf(editText.getText()));
            }
        });
        editText = (EditText) findViewById(R.id.User_fa_editText);
        editText.requestFocus();
        //设置可获得焦点
        final Timer timer = new Timer();
        // Runs once, 300 ms after onCreate, on the Timer's own background thread rather than the
        // UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                // showSoftInput asks for the keyboard directly, while toggleSoftInput flips its
                // current visibility, so the toggle's effect depends on the state left by the
                // first call.
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                //强制软件盘输出
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                        InputMethodManager.HIDE_IMPLICIT_ONLY);
                // The only task: its thread ends with it.
                timer.cancel();
            }
        }, 300);
        fan = (ImageView) findViewById(R.id.User_fa_fanhui);
        fan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Uses editText's window token, so editText must already be assigned. Flag 0 hides whether the keyboard was
     * shown implicitly or forced.
     */
    public void hide() {
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            //强制隐藏键盘
        }
    }


    private void yonghufankui(String text) {
        String url = PublicData.getServerUrl() + "/api/feedback/add";
        Map<String, String> map = new HashMap<>();
        map.put("uid", PublicData.uid);
        map.put("text", text);
        // The version number is a fixed string sent with every request, next to uid and the text;
        // no token_id is included.
        map.put("version_number", "1.4");
        Net.doPost(url, map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.i("粉丝列表", result);
                Gson gson = new Gson();
                NomalModel d = gson.fromJson(result,NomalModel.class);
                if (d.getStatus() == 1) {
                    // finish is called from the callback thread. The toast is posted with the
                    // application context, which stays valid after the activity closes.
                    finish();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "反馈成功,感谢你的支持", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
