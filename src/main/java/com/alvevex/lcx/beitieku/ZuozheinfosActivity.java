/*
 * Shows the activity_zuozheinfos layout and nothing else: no views are looked up and no data is
 * loaded.
 */
package com.alvevex.lcx.beitieku;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.alvevex.lcx.R;

public class ZuozheinfosActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zuozheinfos);
    }
}
