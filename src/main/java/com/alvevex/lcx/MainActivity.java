/*
 * Hosts five tab fragments in one container. Each fragment is created on its first selection and
 * is afterwards only hidden and shown, so it keeps its state across tab switches. A static red-dot
 * view is raised by a broadcast and on resume when PublicData.isSHowHongDian is set, and hidehong
 * clears it.
 */
package com.alvevex.lcx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.beitieku.TwoFragment;
import com.alvevex.lcx.shuqian.OneFragment;
import com.alvevex.lcx.shuyouquan.FourFragment;
import com.alvevex.lcx.wo.FiveFragment;
import com.alvevex.lcx.zidian.ThreeFragment;

/**
 * The five tabs: 书签, 碑帖库, 字典, 书友圈 and 我.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static so that hidehong can reach it without an activity instance; each onCreate assigns it
     * again.
     */
    private static View hongdian;

    /**
     * Position i here matches tabs[i], fragments[i] and case i in newFragment.
     */
    private static final int[] TAB_IDS = {R.id.main_tab_shuqian, R.id.main_tab_beitie, R.id.main_tab_zidian,
            R.id.main_tab_shuyou, R.id.main_tab_wo};
    private final TextView[] tabs = new TextView[TAB_IDS.length];
    private final Fragment[] fragments = new Fragment[TAB_IDS.length];
    /**
     * -1 means no tab is shown yet, so the first showTab has nothing to hide.
     */
    private int current = -1;

    /** A chat message pushed while the chat is not open raises the red dot. */
    private final BroadcastReceiver hongdianReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast alone does not raise the dot; showHongdian still checks the flag.
            showHongdian();
        }
    };

    /** Hides the red dot on 我. */
    public static void hidehong() {
        // hongdian is null until a MainActivity has run onCreate.
        if (hongdian != null) {
            hongdian.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        hongdian = findViewById(R.id.main_hongdian);
        for (int i = 0; i < TAB_IDS.length; i++) {
            tabs[i] = (TextView) findViewById(TAB_IDS[i]);
            tabs[i].setOnClickListener(this);
        }
        showTab(0);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(hongdianReceiver, new IntentFilter("action.refreshDig"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        showHongdian();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(hongdianReceiver);
        super.onDestroy();
    }

    private void showHongdian() {
        if (PublicData.isSHowHongDian) {
            // This never hides the dot; hiding happens only through hidehong.
            hongdian.setVisibility(View.VISIBLE);
        }
    }

    private Fragment newFragment(int index) {
        switch (index) {
            case 0:
                return new OneFragment();
            case 1:
                return new TwoFragment();
            case 2:
                return new ThreeFragment();
            case 3:
                return new FourFragment();
            // Any index other than 0 to 3 yields FiveFragment; the only such index TAB_IDS
            // produces is 4.
            default:
                return new FiveFragment();
        }
    }

    @Override
    public void onClick(View view) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            // A click from a view not in TAB_IDS changes nothing.
            if (TAB_IDS[i] == view.getId()) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        // Tapping the tab that is already shown does nothing, so no empty transaction is
        // committed.
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
            tabs[current].setTextColor(getResources().getColor(R.color.black));
        }
        // The fragment is added only on its first showing; after that it is shown again.
        if (fragments[index] == null) {
            fragments[index] = newFragment(index);
            transaction.add(R.id.main_container, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        tabs[index].setTextColor(getResources().getColor(R.color.colorMain));
        // commitAllowingStateLoss lets the switch go through even after the state has been saved;
        // the change may then be lost on restore.
        transaction.commitAllowingStateLoss();
        // Set only after the commit, so the next call hides this tab.
        current = index;
    }
}
