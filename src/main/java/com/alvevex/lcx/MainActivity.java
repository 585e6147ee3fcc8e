package com.alvevex.lcx;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.alvevex.lcx.Public.PublicData;

/**
 * The five tabs: 书签, 碑帖库, 字典, 书友圈 and 我.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private static View hongdian;

    private static final int[] TAB_IDS = {R.id.main_tab_shuqian, R.id.main_tab_beitie, R.id.main_tab_zidian,
            R.id.main_tab_shuyou, R.id.main_tab_wo};
    private final TextView[] tabs = new TextView[TAB_IDS.length];
    private final Fragment[] fragments = new Fragment[TAB_IDS.length];
    private int current = -1;

    /** Hides the red dot on 我. */
    public static void hidehong() {
        if (hongdian != null) {
            hongdian.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        hongdian = findViewById(R.id.main_hongdian);
        int first = -1;
        for (int i = 0; i < TAB_IDS.length; i++) {
            tabs[i] = (TextView) findViewById(TAB_IDS[i]);
            tabs[i].setOnClickListener(this);
            if (newFragment(i) == null) {
                ((View) (i == 4 ? findViewById(R.id.main_tab_wo_frame) : tabs[i])).setVisibility(View.GONE);
            } else if (first < 0) {
                first = i;
            }
        }
        if (first >= 0) {
            showTab(first);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PublicData.isSHowHongDian) {
            hongdian.setVisibility(View.VISIBLE);
        }
    }

    private Fragment newFragment(int index) {
        switch (index) {
            default:
                return null;
        }
    }

    @Override
    public void onClick(View view) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == view.getId()) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
            tabs[current].setTextColor(getResources().getColor(R.color.black));
        }
        if (fragments[index] == null) {
            fragments[index] = newFragment(index);
            transaction.add(R.id.main_container, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        tabs[index].setTextColor(getResources().getColor(R.color.colorMain));
        transaction.commitAllowingStateLoss();
        current = index;
    }
}
