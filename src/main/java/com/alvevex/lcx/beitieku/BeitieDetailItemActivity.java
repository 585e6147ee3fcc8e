/*
 * Displays a full text passed in the "info" extra, with an optional "title" shown in the header,
 * and a back button that finishes the screen.
 */
package com.alvevex.lcx.beitieku;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alvevex.lcx.R;

public class BeitieDetailItemActivity extends AppCompatActivity{

    private Button bt_back;
    private TextView txt_title;
    TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beitie_detail_item);
        textView = (TextView) findViewById(R.id.beitie_detail_info_textView);
        // Must run before the title is read, because txt_title is assigned here.
        initUI();
        // Assumes the Intent carries extras; when "title" is absent, the header keeps its layout
        // text.
        Bundle bunde = getIntent().getExtras();
        String text = bunde.getString("info");
        textView.setText(text);
        String title = bunde.getString("title");
        if(title != null)
            txt_title.setText(title);
    }

    private void initUI() {
        bt_back = (Button) findViewById(R.id.detail_back);
        txt_title = (TextView) findViewById(R.id.detail_title);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
