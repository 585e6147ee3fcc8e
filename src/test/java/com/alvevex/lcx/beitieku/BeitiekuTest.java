/*
 * Drives the 碑帖 screens end to end under Robolectric: each test builds real activities, taps their
 * views, lets the app talk to the test server, and checks the Intents started and the text,
 * visibility and backgrounds the answers produce. Static state shared across tests, the login held
 * in PublicData and the last share in ShareAction.opened, is reset before each test. Timing is
 * steered three ways. Holding the lock on the server's api object holds back its answers until
 * some UI step has run. answered waits for requests to end without delivering their callbacks.
 * Stopping the server exercises the failure paths.
 */
package com.alvevex.lcx.beitieku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.alvevex.lcx.AppTest;
import com.alvevex.lcx.Http.Net;
import com.alvevex.lcx.MainActivity;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.alvevex.lcx.shuqian.KanpicsActivity;
import com.alvevex.lcx.shuyouquan.ShuYouListActivity;
import com.alvevex.lcx.shuyouquan.SyqFabiaoActivity;
import com.alvevex.lcx.zidian.danzijiActivity;
import com.google.gson.JsonObject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMWeb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/** 碑帖库: works and authors by dynasty, search, a work's and an author's pages, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BeitiekuTest extends AppTest {

    /**
     * The whole info text of work w04: short enough that the detail screen and the share
     * description show all of it followed by ...【展开】, and the expanded page shows exactly this.
     */
    private static final String SHORT_INFO = "东晋永和九年王羲之与友人修禊兰亭所作诗序，被誉为天下第一行书。";

    /**
     * Runs before every test so no login from an earlier test carries over; clearing
     * ShareAction.opened means the share test reads only the share its own click opened.
     */
    @Before
    public void logout() {
        PublicData.guiling();
        ShareAction.opened = null;
    }

    /**
     * Logs in through the server's API as a QQ user with a fixed openid and keeps the returned uid
     * and token_id from "dat" in PublicData, which the collect and post tests need.
     */
    private static void login() throws IOException {
        JsonObject d = call("/api/user/login", "type", "qq", "openid", "reader-openid", "nickname", "读者", "pic", "")
                .getAsJsonObject("dat");
        PublicData.uid = d.get("uid").getAsString();
        PublicData.token_id = d.get("token_id").getAsString();
    }

    /**
     * kv holds key, value, key, value…; an odd count throws on kv[i + 1]. For example
     * extras("wid", "w04") gives an Intent with the string extra wid=w04.
     */
    private static Intent extras(String... kv) {
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) {
            b.putString(kv[i], kv[i + 1]);
        }
        return new Intent().putExtras(b);
    }

    /** The activity a started, checked to be c, with its string extras kv. */
    private static Intent next(Activity a, Class<?> c, String... kv) {
        // getNextStartedActivity takes the oldest recorded start off the queue, so successive
        // calls check successive starts; if nothing was started, i is null and the next line
        // fails.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        for (int k = 0; k < kv.length; k += 2) {
            // The key is the assertion message, so a mismatch names the extra that differed.
            assertEquals(kv[k], kv[k + 1], i.getExtras().getString(kv[k]));
        }
        return i;
    }

    private static <T extends Activity> T open(Class<T> c, Intent i) {
        // setup runs the activity through create, start and resume to visible; idling then runs
        // whatever those steps posted to the main looper.
        T a = Robolectric.buildActivity(c, i).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static View row(ListView l, int i) {
        // Builds a fresh row view from the adapter instead of reading an on-screen child, so
        // positions scrolled out of view can be read too. Positions count header rows when the
        // adapter wraps headers.
        return l.getAdapter().getView(i, null, l);
    }

    private static void clickRow(ListView l, int i) {
        // Delivers the click straight to the list's item-click listener with the adapter's item
        // id, as a tap would, without any touch events.
        l.performItemClick(row(l, i), i, l.getAdapter().getItemId(i));
    }

    /**
     * First position whose view with this id shows name; fails with name as the message when no
     * row matches, so result order is never assumed.
     */
    private static int rowOf(ListView l, int id, String name) {
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            if (text(row(l, i), id).equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    private static int items(ListView l) {
        // Counts only the wrapped adapter's items, leaving out header and footer views. This
        // assumes l has such views, so its adapter is a HeaderViewListAdapter.
        return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount();
    }

    /** A finger drag over v from y0 to y1 that stops before it lifts (no fling). */
    private static void drag(View v, int y0, int y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        // Ten moves 10 ms apart in equal steps; for y0 = 400 and y1 = 0 they reach 360, 320, … 0.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
        }
        // A last move at the same y, 390 ms after the previous one, brings the tracked velocity
        // near zero, so the lift that follows does not fling.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, 100, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, y1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Waits for a picture loaded by Picasso, letting the clock run for its delayed delivery. */
    private static void awaitPicture(final ImageView v) throws Exception {
        await(() -> {
            // Each poll advances the main looper's clock by 100 ms, so a delivery that was posted
            // with a delay comes due.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return v.getDrawable() != null;
        });
    }

    private static int bg(View v) {
        // The drawable resource the background was inflated from; this is how the tests tell
        // lin_icons_8 from colled.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** A pull-down on s: its listener runs as the layout starts refreshing. */
    private static void pull(SwipeRefreshLayout s) {
        s.setRefreshing(true);
        // setRefreshing(true) alone does not call the listener, so the private mListener is read
        // and invoked by hand.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(s, "mListener").onRefresh();
    }

    /** Waits for the app's requests to end without running the main looper: what they posted is still queued. */
    private static void answered() throws InterruptedException {
        // The OkHttpClient kept in Net's static field client; its dispatcher counts the app's
        // calls.
        Dispatcher d = ReflectionHelpers.<OkHttpClient>getStaticField(Net.class, "client").dispatcher();
        // Polls every 20 ms for at most 1000 rounds (about 20 s) and returns quietly if calls
        // still remain.
        for (int i = 0; i < 1000 && d.runningCallsCount() + d.queuedCallsCount() > 0; i++) {
            Thread.sleep(20);
        }
    }

    /** Lays v out again at its size, as the next frame would. */
    private static void relayout(View v) {
        // Marks v as needing layout so the exact measure and layout at its unchanged size really
        // run instead of being skipped as up to date.
        v.requestLayout();
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }

    /** The 碑帖 tab of a new MainActivity. */
    private static MainActivity beitieTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the tab switch commit before the caller looks up the tab's views.
        main.findViewById(R.id.main_tab_beitie).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    private BeitieDetailActivity work(String wid) throws Exception {
        ActivityController<BeitieDetailActivity> c = Robolectric.buildActivity(BeitieDetailActivity.class, extras("wid", wid));
        // the server's answer waits until the first layout has sized beitie_buttons
        synchronized (ReflectionHelpers.getField(server, "api")) {
            c.setup();
            ShadowLooper.idleMainLooper();
        }
        final BeitieDetailActivity d = c.get();
        // The name filled in shows that the server's answer has been applied.
        await(() -> text(d, R.id.beitie_name).length() > 0);
        return d;
    }

    private static ZuozheDetailActivity author(String aid) throws Exception {
        final ZuozheDetailActivity z = open(ZuozheDetailActivity.class, extras("aid", aid));
        // Same wait as for a work: the author's name appears once the detail answer is applied.
        await(() -> text(z, R.id.Zuozhe_name).length() > 0);
        return z;
    }

    private static void clickSpan(TextView t) {
        // Exactly one clickable span is expected, and it must run to the end of the text and read
        // 【展开】; its onClick is called directly rather than through a touch.
        ClickableSpan[] spans = ((Spanned) t.getText()).getSpans(0, t.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        assertEquals("【展开】", t.getText().subSequence(((Spanned) t.getText()).getSpanStart(spans[0]), t.length()).toString());
        spans[0].onClick(t);
    }

    private static SerchBietieActivity search(final SerchBietieActivity s, String key, final int rows) throws Exception {
        ((SearchView) s.findViewById(R.id.searchbt_search)).setQuery(key, true);
        final ListView l = s.findViewById(R.id.searchbt_listView);
        // Waits until the list holds rows entries and the empty-result hint is hidden.
        await(() -> l.getAdapter().getCount() == rows && s.findViewById(R.id.searchbt_tishi).getVisibility() == View.GONE);
        return s;
    }

    @Test
    public void worksByDynastyOpenTheirDynastyPages() throws Exception {
        MainActivity main = beitieTab();
        final ListView list = main.findViewById(R.id.beitie_list);
        // Rows are one per dynasty header plus its works: 汉 3, 晋 4, 唐 7 (header, five works,
        // 更多作品), 宋 3, together 17.
        await(() -> list.getAdapter().getCount() == 17);
        // 汉 (2 works), 晋 (3), 唐 (15: five shown, then 更多作品), 宋 (2)
        assertEquals("汉", text(row(list, 0), R.id.list_chaodai_item));
        assertEquals("2幅，4张高清图", text(row(list, 0), R.id.textView6));
        assertEquals("唐", text(row(list, 7), R.id.list_chaodai_item));
        assertEquals("15幅，12张高清图", text(row(list, 7), R.id.textView6));
        assertEquals("颜勤礼碑", text(row(list, 11), R.id.t1));
        assertEquals("更多作品", text(row(list, 13), R.id.t1));
        // Row 5 is 晋's second work, which must open w04.
        clickRow(list, 5);
        next(main, BeitieDetailActivity.class, "wid", "w04");
        // Row 3 is the 晋 header, which opens that dynasty's list with its did and name as title.
        clickRow(list, 3);
        next(main, MoreBeitie.class, "did", "d2", "title", "晋");
        clickRow(list, 13);
        Intent more = next(main, MoreBeitie.class, "did", "d3", "title", "唐");
        // a pull-down that brings fewer rows (汉 gone): scrolling on before the list hears of them is harmless
        ReflectionHelpers.<Map<?, ?>>getField(ReflectionHelpers.getField(ReflectionHelpers.getField(server, "api"), "seed"),
                "dynasties").remove("d1");
        // Scrolls 50 px at a time, at most twenty times, until row 10 is on screen, so the list
        // sits past the rows that are about to go.
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < 10; i++) {
            list.scrollListBy(50);
        }
        pull(main.findViewById(R.id.bt_swiperefreshlayout));
        answered();
        // The new rows have been answered but are still queued on the main looper, so this scroll
        // runs against the old adapter data.
        list.scrollListBy(list.getHeight());
        // 17 rows less 汉's header and two works leaves 14.
        await(() -> list.getAdapter().getCount() == 14);
        assertEquals("晋", text(row(list, 0), R.id.list_chaodai_item));

        // Opens the 唐 list from the Intent that clicking 更多作品 produced earlier.
        MoreBeitie m = open(MoreBeitie.class, more);
        assertEquals("唐", text(m, R.id.morebt_txt_title));
        final ListView works = m.findViewById(R.id.morebt_list);
        // The first page holds ten of 唐's fifteen works.
        await(() -> items(works) == 10);
        // the header (pull-down) row is not a work
        clickRow(works, 0);
        assertNull(shadowOf(m).getNextStartedActivity());
        clickRow(works, 1);
        // Position 1 is the first work, w06, since the header takes position 0.
        next(m, BeitieDetailActivity.class, "wid", "w06");
        // dragging to the end loads the next page, then nothing more
        for (int i = 0; i < 5 && works.getLastVisiblePosition() < works.getCount() - 1; i++) {
            drag(works, 400, 0);
        }
        // 10 + 5: the second page brings the last five of 唐's works.
        await(() -> items(works) == 15);
        for (int i = 0; i < 5 && works.getLastVisiblePosition() < works.getCount() - 1; i++) {
            drag(works, 400, 0);
        }
        // After the last page, the footer's text changes to 没有更多了.
        await(() -> "没有更多了".equals(((TextView) works.getChildAt(works.getChildCount() - 1)).getText().toString()));
        assertEquals(15, items(works));
        // pulling down at the top reloads the first page
        works.setSelection(0);
        ShadowLooper.idleMainLooper();
        drag(works, 10, 300);
        await(() -> items(works) == 10);
        // no server: the pull-down and the load at the end both end, so they can be tried again
        server.stop();
        drag(works, 10, 300);
        awaitQuiet();
        // After the failed reload, the header's label is back to its idle text.
        assertEquals("下拉刷新", ((TextView) ((ViewGroup) works.getChildAt(0)).getChildAt(0)).getText().toString());
        for (int i = 0; i < 5 && works.getLastVisiblePosition() < works.getCount() - 1; i++) {
            drag(works, 400, 0);
        }
        awaitQuiet();
        // After the failed load at the end, the footer's label is back to its idle text.
        assertEquals("上拉加载更多", ((TextView) works.getChildAt(works.getChildCount() - 1)).getText().toString());
    }

    @Test
    public void authorsByDynastyOpenMorePersons() throws Exception {
        MainActivity main = beitieTab();
        main.findViewById(R.id.beitieku_bt_renwu).performClick();
        ShadowLooper.idleMainLooper();
        // Choosing 人物 hides the works list and colours the 人物 button with colorMain.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.beitie_list).getVisibility());
        assertEquals(main.getResources().getColor(R.color.colorMain),
                ((TextView) main.findViewById(R.id.beitieku_bt_renwu)).getCurrentTextColor());
        final RecyclerView rv = main.findViewById(R.id.renwu_recycle);
        // 汉 1 author, 晋 2, 唐 12 (eleven shown, then 更多), 宋 2
        await(() -> count(rv) == 21);
        assertEquals("晋", text(cell(rv, 2), R.id.list_beitie_item));
        assertEquals("王羲之", text(cell(rv, 4), R.id.list_beitie_item));
        assertEquals("张旭", text(cell(rv, 16), R.id.list_beitie_item));
        assertEquals("", text(cell(rv, 17), R.id.list_beitie_item));
        cell(rv, 4).performClick();
        next(main, ZuozheDetailActivity.class, "aid", "a2");
        cell(rv, 17).performClick();
        // The blank cell opens every author of 唐, the dynasty's did and name going along as
        // extras.
        Intent more = next(main, MorePersonActivity.class, "did", "d3", "title", "唐");

        MorePersonActivity p = open(MorePersonActivity.class, more);
        assertEquals("唐", text(p, R.id.moreps_txt_title));
        final RecyclerView ps = p.findViewById(R.id.moreps_list);
        // first page: ten authors under C H L O S X Y; the second adds Z with two more
        await(() -> count(ps) == 17);
        // Reaching the last cell makes the grid load the next page.
        cell(ps, 16);
        // 17 + the head Z + two authors = 20.
        await(() -> count(ps) == 20);
        String[] heads = {"C", "H", "L", "O", "S", "X", "Y", "Z"};
        int h = 0;
        GridLayoutManager grid = (GridLayoutManager) ps.getLayoutManager();
        for (int i = 0; i < 20; i++) {
            String label = text(cell(ps, i), R.id.list_beitie_item);
            // h moves on only when a label equals the next expected head, so heads must appear in
            // this order.
            boolean head = h < heads.length && label.equals(heads[h]);
            h += head ? 1 : 0;
            // Heads take the full 4-column row; each author takes one column.
            assertEquals(label, head ? 4 : 1, grid.getSpanSizeLookup().getSpanSize(i));
        }
        // All eight heads were met, in order.
        assertEquals(heads.length, h);
        assertEquals("钟绍京", text(cell(ps, 19), R.id.list_beitie_item));
        cell(ps, 19).performClick();
        next(p, ZuozheDetailActivity.class, "aid", "a17");

        // a pull-down brings the first page back: a layout before the grid hears of it is harmless
        SwipeRefreshLayout swipe = p.findViewById(R.id.Circle_updata);
        pull(swipe);
        answered();
        // The new page has been answered but not yet delivered, so this layout runs against the
        // grid's old data.
        relayout(ps);
        awaitQuiet();
        // no server: the spinner stops
        server.stop();
        pull(swipe);
        awaitQuiet();
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void searchOpensWorksAndAuthorsAndPicksWorks() throws Exception {
        MainActivity main = beitieTab();
        main.findViewById(R.id.beitieku_bt_search).performClick();
        // The search button starts the search screen; the query 王 is run there and must give five
        // rows.
        SerchBietieActivity s = search(open(SerchBietieActivity.class, next(main, SerchBietieActivity.class)), "王", 5);
        ListView l = s.findViewById(R.id.searchbt_listView);
        clickRow(l, rowOf(l, R.id.list_morework_txt, "兰亭集序"));
        next(s, BeitieDetailActivity.class, "wid", "w04");
        clickRow(l, rowOf(l, R.id.list_morework_txt, "王羲之"));
        next(s, ZuozheDetailActivity.class, "aid", "a2");
        // a second search replaces the list; nothing found shows the hint
        ((SearchView) s.findViewById(R.id.searchbt_search)).setQuery("无此帖", true);
        await(() -> s.findViewById(R.id.searchbt_tishi).getVisibility() == View.VISIBLE);
        // The second search leaves no rows, not the five from before.
        assertEquals(0, l.getAdapter().getCount());

        // the composer picks a work through the same screen
        SyqFabiaoActivity f = open(SyqFabiaoActivity.class, extras("wid", "", "title", ""));
        f.findViewById(R.id.sstuu).performClick();
        // The composer starts the search for a result, and the Intent it used is kept so the
        // result can be handed back.
        Intent pick = shadowOf(f).getNextStartedActivityForResult().intent;
        SerchBietieActivity p = search(open(SerchBietieActivity.class, pick), "王", 5);
        ListView pl = p.findViewById(R.id.searchbt_listView);
        clickRow(pl, rowOf(pl, R.id.list_morework_txt, "王羲之"));
        // In picking mode an author is refused with a toast and the screen stays open.
        assertEquals("不支持选择作者", ShadowToast.getTextOfLatestToast());
        assertFalse(p.isFinishing());
        clickRow(pl, rowOf(pl, R.id.list_morework_txt, "兰亭集序"));
        // Picking a work finishes the search with RESULT_OK and the work's wid.
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        Intent result = shadowOf(p).getResultIntent();
        assertEquals("w04", result.getStringExtra("wid"));
        // Handing the result back makes the composer show the picked work's name inside 《》.
        shadowOf(f).receiveResult(pick, Activity.RESULT_OK, result);
        assertEquals("《兰亭集序》", text(f, R.id.sstuu));
    }

    @Test
    public void workDetailOpensTextsAuthorEditionsAndCharacters() throws Exception {
        BeitieDetailActivity d = work("w04");
        assertEquals("兰亭集序", text(d, R.id.beitie_name));
        // Waits for the cover picture as well as the name.
        awaitPicture((ImageView) d.findViewById(R.id.beitie_img));
        TextView info = d.findViewById(R.id.beitie_detail);
        // Short info is shown whole, followed by ...【展开】.
        assertEquals(SHORT_INFO + "...【展开】", info.getText().toString());
        clickSpan(info);
        // 展开 opens the item page with the full info and the work's name.
        BeitieDetailItemActivity item = open(BeitieDetailItemActivity.class,
                next(d, BeitieDetailItemActivity.class, "info", SHORT_INFO, "title", "兰亭集序"));
        assertEquals(SHORT_INFO, text(item, R.id.beitie_detail_info_textView));
        assertEquals("兰亭集序", text(item, R.id.detail_title));

        // one square button per section, backgrounds beitie_bt_bg1.. in turn
        ViewGroup buttons = d.findViewById(R.id.beitie_buttons);
        String[] labels = {"作\n者", "年\n代", "书\n体", "释\n文"};
        assertEquals(labels.length, buttons.getChildCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], ((TextView) buttons.getChildAt(i)).getText().toString());
            // Each button's width equals the row's height, making it square.
            assertEquals(buttons.getHeight(), buttons.getChildAt(i).getWidth());
            // The expected background is beitie_bt_bg1 plus i, so the four drawables must be
            // numbered consecutively in R.
            assertEquals(R.drawable.beitie_bt_bg1 + i, bg(buttons.getChildAt(i)));
        }
        // A nonzero height shows the row was sized before the buttons were built.
        assertTrue(buttons.getHeight() > 0);
        // Button 1 (年代) opens the item page with that section's text and label.
        buttons.getChildAt(1).performClick();
        next(d, BeitieDetailItemActivity.class, "info", "东晋永和九年（353年）", "title", "年代");
        // Button 0 (作者) opens the work's author instead of an item page.
        buttons.getChildAt(0).performClick();
        next(d, ZuozheDetailActivity.class, "aid", "a2");

        // editions two a row: two of this work open the viewer, the linked work its own page
        ViewGroup eds = d.findViewById(R.id.beitie_srcoll);
        // Two rows: row 0 holds two editions of this work, row 1 one linked work with its second
        // slot invisible.
        assertEquals(2, eds.getChildCount());
        View r0 = eds.getChildAt(0), r1 = eds.getChildAt(1);
        assertEquals("神龙本", text(r0, R.id.beitie_detail_item_textView1));
        assertEquals("定武本", text(r0, R.id.beitie_detail_item_textView2));
        assertEquals("快雪时晴帖", text(r1, R.id.beitie_detail_item_textView1));
        assertEquals(View.INVISIBLE, r1.findViewById(R.id.beitie_detail_item2).getVisibility());
        r0.findViewById(R.id.beitie_detail_item_imageView1).performClick();
        // The left edition opens the viewer with wvid v04, the right one with v05.
        next(d, KanpicsActivity.class, "wid", "w04", "wvid", "v04");
        r0.findViewById(R.id.beitie_detail_item2).performClick();
        next(d, KanpicsActivity.class, "wid", "w04", "wvid", "v05");
        r1.findViewById(R.id.beitie_detail_item_imageView1).performClick();
        // The linked work opens its own detail page rather than the viewer.
        next(d, BeitieDetailActivity.class, "wid", "w03");

        assertEquals(View.VISIBLE, d.findViewById(R.id.beitie_bt_zidian).getVisibility());
        d.findViewById(R.id.beitie_bt_zidian).performClick();
        // The dictionary button opens the first edition's characters (v04).
        next(d, danzijiActivity.class, "wvid", "v04");
    }

    @Test
    public void longInfoIsCutAndWorkWithoutCharactersHasNoDictionary() throws Exception {
        BeitieDetailActivity d = work("w15");
        // Fetches the full info straight from the API to compare with what the screen shows.
        String full = call("/api/works/info", "wid", "w15").getAsJsonObject("dat").get("info").getAsString();
        assertTrue(full.length() > 80);
        TextView info = d.findViewById(R.id.beitie_detail);
        // Long info is cut to its first 80 characters before ...【展开】.
        assertEquals(full.substring(0, 80) + "...【展开】", info.getText().toString());
        clickSpan(info);
        // The expanded page gets the whole text, not the cut one.
        next(d, BeitieDetailItemActivity.class, "info", full);
        // With no characters to look up for w15, the dictionary button is gone.
        assertEquals(View.GONE, d.findViewById(R.id.beitie_bt_zidian).getVisibility());
    }

    @Test
    public void collectAndUncollectWorkAndAuthor() throws Exception {
        login();
        final Activity[] screens = {work("w04"), author("a2")};
        final int[] buttons = {R.id.beitie_bt_shoucang, R.id.zuozhe_bt_shoucang};
        for (int i = 0; i < 2; i++) {
            final View b = screens[i].findViewById(buttons[i]);
            // lin_icons_8 marks not collected; colled marks collected.
            assertEquals(R.drawable.lin_icons_8, bg(b));
            b.performClick();
            // The icon changes only after the server has answered, hence the wait.
            await(() -> bg(b) == R.drawable.colled);
        }
        // the server keeps them: both open collected; a second tap uncollects
        final Activity[] again = {work("w04"), author("a2")};
        for (int i = 0; i < 2; i++) {
            final View b = again[i].findViewById(buttons[i]);
            assertEquals(R.drawable.colled, bg(b));
            b.performClick();
            await(() -> bg(b) == R.drawable.lin_icons_8);
        }
    }

    @Test
    public void shareWorkAndAuthor() throws Exception {
        // Every expected link and thumbnail starts with the app's server URL.
        String s = PublicData.getServerUrl();
        BeitieDetailActivity d = work("w04");
        d.findViewById(R.id.beitie_bt_share).performClick();
        // The share opened by the click is read back from ShareAction.opened, cleared before each
        // test.
        UMWeb web = ShareAction.opened.getWeb();
        assertEquals(s + "/share/beitie.html?wid=w04", web.toUrl());
        assertEquals("兰亭集序", web.getTitle());
        // The description is the info exactly as shown on screen, 【展开】 included.
        assertEquals(SHORT_INFO + "...【展开】", web.getDescription());
        assertEquals(s + "/api/file/get?thum=1&fid=pg-p0401", web.getThumbImage().toUrl());
        assertEquals("成功了", ShadowToast.getTextOfLatestToast());

        // Cleared so the next toast check can only see the author share's toast.
        ShadowToast.reset();
        ZuozheDetailActivity z = author("a2");
        z.findViewById(R.id.zuozhe_bt_share).performClick();
        web = ShareAction.opened.getWeb();
        assertEquals(s + "/share/rewu.html?aid=a2", web.toUrl());
        assertEquals("王羲之", web.getTitle());
        // This short author intro is followed by 【展开】 with no ...
        assertEquals("王羲之，字逸少，东晋书法家，后世尊为书圣。【展开】", web.getDescription());
        // Works and authors use different thum values in the thumbnail link.
        assertEquals(s + "/api/file/get?thum=2&fid=av-a2", web.getThumbImage().toUrl());
        assertEquals("成功了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void authorDetailInfoEntriesAndAllWorks() throws Exception {
        ZuozheDetailActivity z = author("a5");
        awaitPicture((ImageView) z.findViewById(R.id.Zuozhe_touxiang));
        assertEquals("颜真卿", text(z, R.id.Zuozhe_name));
        String intro = "颜真卿，字清臣，唐代书法家，楷书称颜体。";
        TextView info = z.findViewById(R.id.Zuozhe_info);
        assertEquals(intro + "【展开】", info.getText().toString());
        ViewPager pager = z.findViewById(R.id.zuozhe_viewpager);
        // One page per work of 颜真卿, eleven in all.
        assertEquals(11, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        View page = null;
        // ViewPager children are not kept in page order, so the page is found by its 2/11 counter.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (text(pager.getChildAt(i), R.id.Zuozhe_zuopinnum).equals("2/11")) {
                page = pager.getChildAt(i);
            }
        }
        assertEquals("颜勤礼碑", text(page, R.id.Zuozhe_zuopinname));

        clickSpan(info);
        ShowPersonInfoActivity sp = open(ShowPersonInfoActivity.class,
                next(z, ShowPersonInfoActivity.class, "info", intro, "title", "颜真卿"));
        assertEquals("颜真卿", text(sp, R.id.showperson_txt_title));
        assertEquals(intro, text(sp, R.id.showperson_txt));
        View panel = sp.findViewById(R.id.showperson_linear);
        sp.findViewById(R.id.showperson_bt_showlist).performClick();
        // The list button opens the entry panel.
        assertEquals(View.VISIBLE, panel.getVisibility());
        ListView entries = sp.findViewById(R.id.showperson_list);
        Adapter a = entries.getAdapter();
        assertEquals(3, a.getCount());
        // The three entries concatenated: 颜真卿, 生平, 书风.
        assertEquals("颜真卿生平书风", "" + a.getItem(0) + a.getItem(1) + a.getItem(2));
        clickRow(entries, 2);
        // Choosing an entry closes the panel and shows that entry's title and text.
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("书风", text(sp, R.id.showperson_txt_title));
        assertEquals("端庄雄伟，气势开张。", text(sp, R.id.showperson_txt));
        sp.findViewById(R.id.showperson_bt_showlist).performClick();
        // Reopening the panel and tapping the view behind it closes the panel again.
        sp.findViewById(R.id.showperson_view).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        z.findViewById(R.id.zuozhe_img_more).performClick();
        // 更多 opens the full list of the author's works.
        ZuozheMoreActivity all = open(ZuozheMoreActivity.class, next(z, ZuozheMoreActivity.class, "aid", "a5"));
        final RecyclerView rv = all.findViewById(R.id.rcv_article_origin);
        await(() -> count(rv) == 10);
        assertEquals("多宝塔碑", text(cell(rv, 0), R.id.zuozhe_zps_more_names));
        // Reaching cell 9, the last of the first ten, loads the next page, which adds one work.
        cell(rv, 9);
        await(() -> count(rv) == 11);
        cell(rv, 1).performClick();
        // Cell 1 opens its work's detail page.
        next(all, BeitieDetailActivity.class, "wid", "w09");
    }

    @Test
    public void linmoListsPostsOrOffersTheComposer() throws Exception {
        login();
        // Posts one piece for w04 straight through the API, so w04 has something to list.
        call("/api/circle/add", "uid", PublicData.uid, "token_id", PublicData.token_id, "wid", "w04",
                "text", "临兰亭", "pic_list", "pg-p0401");
        final BeitieDetailActivity d = work("w04");
        d.findViewById(R.id.beitie_bt_lm).performClick();
        final Intent[] started = new Intent[1];
        // The start follows a server answer, so it is polled; getNextStartedActivity consumes the
        // Intent, so the lambda keeps it in started.
        await(() -> (started[0] = shadowOf(d).getNextStartedActivity()) != null);
        assertEquals(ShuYouListActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("w04", started[0].getStringExtra("wid"));
        assertEquals("兰亭集序", started[0].getStringExtra("title"));
        final RecyclerView posts = open(ShuYouListActivity.class, started[0]).findViewById(R.id.Circle_recycler);
        await(() -> count(posts) == 1);

        BeitieDetailActivity none = work("w03");
        none.findViewById(R.id.beitie_bt_lm).performClick();
        // w03 has no posts, so a dialog asks instead of opening the list.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("此碑帖还没有书友上传临摹的作品，要不要成为第一个临摹人？", text(ask.getWindow().getDecorView(), android.R.id.message));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Agreeing opens the composer already set to w03 and its name.
        SyqFabiaoActivity f = open(SyqFabiaoActivity.class, next(none, SyqFabiaoActivity.class, "wid", "w03", "title", "快雪时晴帖"));
        assertEquals("《快雪时晴帖》", text(f, R.id.sstuu));
    }

    @Test
    public void mistakesAreHarmless() throws Exception {
        // collecting while logged out: the server refuses and the icon stays
        final BeitieDetailActivity d = work("w04");
        // No login is held here, since it is cleared before each test.
        d.findViewById(R.id.beitie_bt_shoucang).performClick();
        // an unknown author: nothing loads, and 收藏 and the avatar do nothing
        ZuozheDetailActivity z = open(ZuozheDetailActivity.class, extras("aid", "nobody"));
        z.findViewById(R.id.zuozhe_bt_shoucang).performClick();
        z.findViewById(R.id.Zuozhe_touxiang).performClick();
        // Lets all requests and callbacks end before checking that nothing changed.
        awaitQuiet();
        assertEquals(R.drawable.lin_icons_8, bg(d.findViewById(R.id.beitie_bt_shoucang)));
        assertNull(shadowOf(z).getNextStartedActivity());
        assertEquals("", text(z, R.id.Zuozhe_name));
        // a work that could not load (no server): 收藏 does nothing
        server.stop();
        // Opened directly rather than with work, since the name never fills in here.
        BeitieDetailActivity none = open(BeitieDetailActivity.class, extras("wid", "w04"));
        awaitQuiet();
        none.findViewById(R.id.beitie_bt_shoucang).performClick();
        assertEquals("", text(none, R.id.beitie_name));
    }

    @Test
    public void leavingBeforeTheListsArriveIsHarmless() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets the first tab's loads finish first, so only the 碑帖 tab's requests meet the lock.
        awaitQuiet();
        // the answers wait until the 碑帖 tab has opened and MainActivity has closed
        synchronized (ReflectionHelpers.getField(server, "api")) {
            c.get().findViewById(R.id.main_tab_beitie).performClick();
            ShadowLooper.idleMainLooper();
            // The activity is destroyed while the answers are still held by the lock.
            c.pause().stop().destroy();
        }
        // After the lock is released, the held answers reach the destroyed activity; the test
        // passes only if that causes no crash.
        awaitNoCrash();
    }
}
