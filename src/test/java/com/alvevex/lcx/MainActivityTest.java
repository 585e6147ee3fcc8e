/*
 * Checks that each of the five bottom tabs of MainActivity shows its own fragment and no other.
 * The activity is built and set up once under Robolectric. For each tab the test clicks it and
 * runs the main looper so the fragment transaction commits. It then scans the support fragment
 * manager for fragments that are not hidden: exactly one may be found, and its class and on-screen
 * view must match the tab.
 */
package com.alvevex.lcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.alvevex.lcx.beitieku.TwoFragment;
import com.alvevex.lcx.shuqian.OneFragment;
import com.alvevex.lcx.shuyouquan.FourFragment;
import com.alvevex.lcx.wo.FiveFragment;
import com.alvevex.lcx.zidian.ThreeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    @Test
    public void eachTabOpensItsFragment() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] tabs = {R.id.main_tab_shuqian, R.id.main_tab_beitie, R.id.main_tab_zidian, R.id.main_tab_shuyou, R.id.main_tab_wo};
        // Paired with tabs by index: clicking tabs[i] must leave fragments[i] as the only visible
        // fragment.
        Class<?>[] fragments = {OneFragment.class, TwoFragment.class, ThreeFragment.class, FourFragment.class, FiveFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            ShadowLooper.idleMainLooper();
            Fragment shown = null;
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (!f.isHidden()) {
                    assertTrue("one fragment at a time", shown == null);
                    shown = f;
                }
            }
            assertEquals(fragments[i], shown.getClass());
            assertTrue(shown.getView().isShown());
        }
    }
}
