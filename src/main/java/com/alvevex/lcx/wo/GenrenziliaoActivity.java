/*
 * Shows the logged-in user's nickname and round avatar, both read from PublicData once in
 * onCreate, with a back button that finishes the screen. The avatar is the isUser=1 thumbnail of
 * PublicData.pic, resized to 200 by 200 before the circle crop, and logomoren is shown when the
 * load fails.
 */
package com.alvevex.lcx.wo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

/**
 * 个人资料: the logged-in user's avatar and nickname.
 */
public class GenrenziliaoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genrenziliao);
        findViewById(R.id.grzl_fanhui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.grzl_name)).setText(PublicData.nickname);
        Picasso.with(this)
                .load(PublicData.getServerUrl() + "/api/file/get?thum=1&isUser=1&fid=" + PublicData.pic)
                .placeholder(R.color.white)
                .error(R.drawable.logomoren)
                .resize(200, 200)
                .transform(new CropCircleTransformation())
                .into((ImageView) findViewById(R.id.grzl_img));
    }
}
