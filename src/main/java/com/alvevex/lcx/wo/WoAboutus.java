/*
 * Shows text supplied by the server: onCreate sends a GET to the about endpoint and, when the
 * reply arrives, puts dat.text into the text view on the UI thread. The back image only closes the
 * screen.
 */
package com.alvevex.lcx.wo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvevex.lcx.Http.Net;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;

import java.io.IOException;

import net.sf.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class WoAboutus extends AppCompatActivity {
    TextView textView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wo_aboutus);
        ImageView fan= (ImageView) findViewById(R.id.GYWM_fa_fanhui);
        fan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        textView= (TextView) findViewById(R.id.Wo_aboutus_text);
        String url = PublicData.getServerUrl()+"/api/about/info";
        Net.doGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
              final String result =response.body().string();
                Log.i("关于我们",result);
                // json-lib reads the "dat" object and then its "text" string; its getters throw if
                // either key is missing, and the view keeps its layout text.
                final String text = JSONObject.fromObject(result).getJSONObject("dat").getString("text");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The view is set on the UI thread because the parse runs on OkHttp's
                        // callback thread.
                        textView.setText(text);
                    }
                });
            }
        });
    }
}
