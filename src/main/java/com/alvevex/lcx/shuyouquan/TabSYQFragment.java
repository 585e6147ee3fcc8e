/*
 * Builds a tab bar of five titled tabs over a pager of five FourFragment pages, and sets this up
 * again each time the view is created.
 */
package com.alvevex.lcx.shuyouquan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvevex.lcx.R;
import com.alvevex.lcx.adapter.TitleFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabSYQFragment extends Fragment
{
    private TabLayout tabLayout = null;
    private ViewPager viewPager;

    private List<Fragment> mFragmentArrays = new ArrayList<>();
    private String[] mTabTitles = new String[5];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_tab_syq, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // initView runs here because it reads views through getView(), which only returns the
        // layout once onCreateView has returned it.
        initView();
    }

    private void initView()
    {
        tabLayout = (TabLayout)getView().findViewById(R.id.tablayout);
        viewPager = (ViewPager)getView().findViewById(R.id.tab_viewpager);

        // Five titles for the five pages below; index i is the title of page i.
        mTabTitles[0] = "推荐";
        mTabTitles[1] = "热点";
        mTabTitles[2] = "科技";
        mTabTitles[3] = "体育";
        mTabTitles[4] = "健康";
        // MODE_FIXED shows all five tabs at once, sharing the bar's width, rather than letting
        // them scroll.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // The list outlives the view, so the pages of an earlier view are dropped first.
        mFragmentArrays.clear();
        mFragmentArrays.add(new FourFragment());
        mFragmentArrays.add(new FourFragment());
        mFragmentArrays.add(new FourFragment());
        mFragmentArrays.add(new FourFragment());
        mFragmentArrays.add(new FourFragment());

        // The pages are this fragment's children, and each has its title from mTabTitles.
        TitleFragmentPagerAdapter pagerAdapter = new TitleFragmentPagerAdapter(getChildFragmentManager(),mFragmentArrays,mTabTitles);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the adapter's page titles and keeps the selected
        // tab and the shown page in step.
        tabLayout.setupWithViewPager(viewPager);
    }
}
