/*
 * Hosts two switchable panes, ZidianFragment and JiziFragment, in R.id.zd_frame using the
 * activity's FragmentManager. initView fetches the manager and wires the three text buttons, and
 * initData opens the first pane; showSelectView needs the manager that initView sets. The tab
 * buttons recolor themselves, clear txt_sc and switch panes, while txt_sc asks the JiziFragment,
 * if created, to fetch its data.
 */
package com.alvevex.lcx.zidian;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.alvevex.lcx.BaseFragment;
import com.alvevex.lcx.R;

public class ThreeFragment extends BaseFragment implements View.OnClickListener {
    private transient View mView;
    private transient FragmentManager fragmentManager;
    private transient TextView txt_sc;
    private transient TextView bt_zd, bt_jz;
    private transient ZidianFragment zdFragment;
    private transient JiziFragment jzFragment;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_three;
    }

    @Override
    protected void initView() {
        // Panes are added through the activity's FragmentManager, not a child manager of this
        // fragment.
        fragmentManager = getActivity().getFragmentManager();
        iniUI();
    }

    private void iniUI(){
        txt_sc = (TextView) findView(R.id.zd_bt_shengcheng);
        bt_zd = (TextView) findView(R.id.zd_bt_zd);
        bt_jz = (TextView) findView(R.id.zd_bt_jz);
        bt_zd.setOnClickListener(this);
        bt_jz.setOnClickListener(this);
        txt_sc.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        showSelectView(0);
        txt_sc.setText("");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.zd_bt_zd:
                // The selected tab is shown in colorMain and the other in black.
                bt_zd.setTextColor(getResources().getColor(R.color.colorMain));
                bt_jz.setTextColor(getResources().getColor(R.color.black));
                txt_sc.setText("");
                showSelectView(0);
                break;
            case R.id.zd_bt_jz:
                bt_zd.setTextColor(getResources().getColor(R.color.black));
                bt_jz.setTextColor(getResources().getColor(R.color.colorMain));
                txt_sc.setText("");
                showSelectView(1);
                break;
            case R.id.zd_bt_shengcheng:
                // Acts only after the JiziFragment tab has been opened at least once, since that
                // is when jzFragment is created.
                if (jzFragment!=null){
                    jzFragment.getData();
                }
                break;
        }
    }

    /**
     * Index 0 is the ZidianFragment pane and 1 the JiziFragment pane; any other index hides both
     * and shows nothing. Each pane is added on first use and only shown afterwards, so switching
     * reuses the same fragment instance instead of building a new one.
     */
    private void showSelectView(int index){
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index){
            case 0:
                // 如果zdFragment为空，则创建一个并添加到界面上
                if (zdFragment == null) {
                    zdFragment = new ZidianFragment();
                    transaction.add(R.id.zd_frame, zdFragment);
                } else {
                    // 如果ZidianFragment不为空，则直接将它显示出来
                    transaction.show(zdFragment);
                }
                break;
            case 1:
                if (jzFragment == null) {
                    jzFragment = new JiziFragment();
                    transaction.add(R.id.zd_frame, jzFragment);
                } else {
                    // 如果JiziFragment不为空，则直接将它显示出来
                    transaction.show(jzFragment);
                }
                break;
        }
        transaction.commit();
    }

    @SuppressLint("NewApi")
    private void hideFragments(FragmentTransaction transaction) {
        if (zdFragment != null) {
            transaction.hide(zdFragment);
        }
        if (jzFragment != null) {
            transaction.hide(jzFragment);
        }
    }
}
