/*
 * Tests the bookmark tab of MainActivity, the KanpicsActivity page viewer and the hand-off from
 * ZidianKantuActivity to that viewer, under Robolectric. Each test seeds the server object
 * inherited from AppTest through call, using the login, flag and detail helpers. It then opens a
 * screen through the small view helpers and waits with await for the asynchronous answers before
 * asserting on views, toasts and dialogs. PublicData holds the login that both the helpers and the
 * screens read, and tests swap its token_id to provoke refusals. Shared preferences and the shadow
 * connectivity manager steer the server address and the picture size.
 */
package com.alvevex.lcx.shuqian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvevex.lcx.AppTest;
import com.alvevex.lcx.MainActivity;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.alvevex.lcx.Tools.TouchImageView;
import com.alvevex.lcx.adapter.PicAdapter;
import com.alvevex.lcx.utils.FileUtils;
import com.alvevex.lcx.zidian.ZidianKantuActivity;
import com.baidu.platform.comjni.util.AppMD5;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;

import javax.imageio.ImageIO;

/** 书签: the bookmark list and the page viewer, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ShuqianTest extends AppTest {

    /**
     * Runs before every test so each starts logged out, since login and the token swaps write into
     * the same PublicData fields the screens read.
     */
    @Before
    public void logout() {
        PublicData.guiling();
    }

    // ------------------------------------------------------------------ helpers

    private static void login() throws IOException {
        // Logs in through the login API and copies the answer's uid and token_id into PublicData,
        // so the later helpers and the screens under test act as this user.
        JsonObject d = call("/api/user/login", "type", "qq", "openid", "shuqian-openid", "nickname", "临摹者", "pic", "")
                .getAsJsonObject("dat");
        PublicData.uid = d.get("uid").getAsString();
        PublicData.token_id = d.get("token_id").getAsString();
    }

    /**
     * Bookmarks an edition with waid 0 and cancel 0, and fails the test at once unless the
     * answer's status is 1. It needs login to have run first, because it sends PublicData's uid
     * and token_id.
     */
    private static void flag(String wvid) throws IOException {
        assertEquals(1, call("/api/flags/handle", "waid", "0", "wvid", wvid, "cancel", "0",
                "uid", PublicData.uid, "token_id", PublicData.token_id).get("status").getAsInt());
    }

    /**
     * Reads the first page of bookmarks straight from the server (flid 0, old 0), so a test can
     * check what a delete did on the server and not only in the list.
     */
    private static JsonArray flags() throws IOException {
        return call("/api/flags/list", "flid", "0", "old", "0", "uid", PublicData.uid, "token_id", PublicData.token_id)
                .getAsJsonArray("dat");
    }

    /**
     * Fetches an edition's detail, whose atlas_list entries and text fields the text checks
     * compare the popup against.
     */
    private static JsonObject detail(String wvid) throws IOException {
        return call("/api/works/detail", "wvid", wvid).getAsJsonObject("dat");
    }

    /**
     * kv alternates keys and values and must hold an even count, since an odd count makes kv[i +
     * 1] throw ArrayIndexOutOfBoundsException on the last key.
     */
    private static Intent extras(String... kv) {
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) {
            b.putString(kv[i], kv[i + 1]);
        }
        return new Intent().putExtras(b);
    }

    /**
     * Points the intent at class c in the test application, then setup runs create, start, resume
     * and visible before the activity is returned.
     */
    private static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    /** The viewer as the bookmark list and the work page start it. */
    private static KanpicsActivity viewer(String wid, String wvid) {
        return open(KanpicsActivity.class, extras("wid", wid, "wvid", wvid));
    }

    /**
     * Starts a fresh MainActivity and treats the first fragment its manager holds as the bookmark
     * tab; the cast throws if another fragment comes first.
     */
    private static OneFragment shuqianTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return (OneFragment) main.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Calls the listener stored in the private mListener field directly, so a refresh starts
     * without a touch gesture. The spinner's own state is left as it was.
     */
    private static void refresh(OneFragment f) {
        SwipeRefreshLayout swipe = f.getView().findViewById(R.id.shuqian_swiperefreshlayout);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    /**
     * Counts the rows the adapter has loaded so far, which can exceed the rows laid out on screen.
     */
    private static int rows(OneFragment f) {
        return ((RecyclerView) f.getView().findViewById(R.id.shuqian_recycle)).getAdapter().getItemCount();
    }

    /**
     * findViewHolderForAdapterPosition returns null until the row has been laid out, so callers
     * first wait for it to be non-null.
     */
    private static View row(OneFragment f, int pos) {
        return ((RecyclerView) f.getView().findViewById(R.id.shuqian_recycle)).findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * Reads the resource id a drawable was created from via Robolectric's shadow, with 0 standing
     * for no drawable.
     */
    private static int resId(Drawable d) {
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /**
     * Returns 0 while the status image is hidden, so 0 means the list itself is on show rather
     * than lm_wdl or lm_bg1.
     */
    private static int shotpic(OneFragment f) {
        ImageView shot = f.getView().findViewById(R.id.shuqian_shotpic);
        return shot.getVisibility() == View.VISIBLE ? resId(shot.getDrawable()) : 0;
    }

    private static ViewPager pager(KanpicsActivity a) {
        return a.findViewById(R.id.viewpager);
    }

    /** The picture shown at pager position pos, or null while it is the placeholder or not there. */
    private static Bitmap shown(KanpicsActivity a, int pos) {
        ViewPager vp = pager(a);
        // With no child views the pager has built no page yet, so there is nothing to read.
        if (vp.getChildCount() == 0) {
            return null;
        }
        // getIMg can return null for a position the adapter has not built.
        TouchImageView img = ((PicAdapter) vp.getAdapter()).getIMg(pos);
        Drawable d = img == null ? null : img.getDrawable();
        // Only a BitmapDrawable that is not the lm_phone_zw placeholder counts as a loaded page.
        return d instanceof BitmapDrawable && resId(d) != R.drawable.lm_phone_zw ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /**
     * Tests use this width both as a ready check and to tell which size was downloaded, 0 meaning
     * not loaded.
     */
    private static int shownWidth(KanpicsActivity a, int pos) {
        Bitmap b = shown(a, pos);
        return b == null ? 0 : b.getWidth();
    }

    private static String counter(KanpicsActivity a) {
        return ((TextView) a.findViewById(R.id.detail_item_jindu)).getText().toString();
    }

    /**
     * Returns null while detail_linear_pop is not visible, which is how closing the popup is
     * checked.
     */
    private static String popup(KanpicsActivity a) {
        return a.findViewById(R.id.detail_linear_pop).getVisibility() == View.VISIBLE
                ? ((TextView) a.findViewById(R.id.popwindow_txt)).getText().toString() : null;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    // ------------------------------------------------------------------ 1. the bookmark list

    @Test
    public void listShowsLoggedOutEmptyAndPagedBookmarks() throws Exception {
        // The tab loads on its own when created; logged out, it shows lm_wdl and no rows.
        final OneFragment f = shuqianTab();
        await(() -> shotpic(f) == R.drawable.lm_wdl);
        assertEquals(0, rows(f));

        login();
        refresh(f);
        // Once logged in with no bookmarks, the empty list is marked by lm_bg1 instead of lm_wdl.
        await(() -> shotpic(f) == R.drawable.lm_bg1);
        assertEquals(0, rows(f));

        // twelve bookmarks, the newest (v12) on its work's last page
        String[] wvids = {"v01", "v02", "v03", "v04", "v05", "v06", "v07", "v08", "v09", "v10", "v11", "v12"};
        // Flagged in order, so v01 is the oldest and v12 the newest.
        for (String wvid : wvids) {
            flag(wvid);
        }
        // A second handle call for v12 sends a page id in waid instead of 0. With two pages, 2/2
        // gives a progress of 100.
        assertEquals(1, call("/api/flags/handle", "waid", "p1202", "wvid", "v12", "cancel", "0",
                "uid", PublicData.uid, "token_id", PublicData.token_id).get("status").getAsInt());
        refresh(f);
        // A first page holds 10 rows, so this waits for it while all 12 bookmarks sit on the
        // server.
        await(() -> rows(f) >= 10);
        // 0 here means the status image is hidden now that rows exist.
        assertEquals(0, shotpic(f));
        SwipeRefreshLayout swipe = f.getView().findViewById(R.id.shuqian_swiperefreshlayout);
        assertFalse(swipe.isRefreshing());
        // newest first: the row shows the work, the page and the progress
        View first = row(f, 0);
        assertEquals("玄秘塔碑", text(first, R.id.shuqian_item_name));
        assertEquals("2/2", text(first, R.id.shuqian_item_jindu));
        assertEquals(100, ((ProgressBar) first.findViewById(R.id.shuqian_item_pro)).getProgress());
        // Row 1 is v11, flagged with waid 0, which the row shows as page 1 of 2.
        assertEquals("1/2", text(row(f, 1), R.id.shuqian_item_jindu));

        // scrolling to the end brings the next page
        RecyclerView rv = f.getView().findViewById(R.id.shuqian_recycle);
        // Scrolling to the last loaded row makes the tab load the next page, adding the remaining
        // 2 rows.
        rv.scrollToPosition(rows(f) - 1);
        await(() -> rows(f) == 12);
        rv.scrollToPosition(11);
        await(() -> rv.findViewHolderForAdapterPosition(11) != null);
        // Row 11 is the oldest bookmark, v01.
        assertEquals("曹全碑", text(row(f, 11), R.id.shuqian_item_name));

        // a new bookmark shows on pull to refresh, on top of a first page again
        flag("v13");
        // With 13 bookmarks on the server, the refresh replaces the rows with a fresh first page
        // of 10 headed by v13, rather than appending.
        refresh(f);
        rv.scrollToPosition(0);
        await(() -> rows(f) == 10 && rv.findViewHolderForAdapterPosition(0) != null
                && text(row(f, 0), R.id.shuqian_item_name).equals("神策军碑"));

        // a login that ran out: the list empties and the not-logged-in image shows
        PublicData.token_id = "stale";
        // The server refuses the unknown token, and the tab then behaves as if logged out.
        refresh(f);
        await(() -> rows(f) == 0 && shotpic(f) == R.drawable.lm_wdl);

        // no server: the spinner stops, with 网络异常
        server.stop();
        // Setting the spinner on first makes its stopping observable, and awaitQuiet lets the
        // failed request finish before the checks.
        swipe.setRefreshing(true);
        refresh(f);
        awaitQuiet();
        assertFalse(swipe.isRefreshing());
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ 2. delete a bookmark

    @Test
    public void longPressDeletesTheBookmark() throws Exception {
        // The bookmarks exist before the tab is created, so its first load shows all three, v03
        // first.
        login();
        flag("v01");
        flag("v02");
        flag("v03");
        final OneFragment f = shuqianTab();
        await(() -> rows(f) == 3 && ((RecyclerView) f.getView().findViewById(R.id.shuqian_recycle))
                .findViewHolderForAdapterPosition(2) != null);
        // Row 1 is v02.
        assertEquals("张迁碑", text(row(f, 1), R.id.shuqian_item_name));

        // A long press asks for confirmation in a dialog, and confirm_button sends the delete.
        row(f, 1).performLongClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        await(() -> rows(f) == 2);
        // The server holds two bookmarks, so the delete reached it and did more than drop the row.
        assertEquals(2, flags().size());
        // Reloading from the server shows the order v03 then v01, so the pressed row, v02, was the
        // one removed.
        refresh(f);
        await(() -> rows(f) == 2 && ((RecyclerView) f.getView().findViewById(R.id.shuqian_recycle))
                .findViewHolderForAdapterPosition(1) != null);
        assertEquals("快雪时晴帖", text(row(f, 0), R.id.shuqian_item_name));
        assertEquals("曹全碑", text(row(f, 1), R.id.shuqian_item_name));

        // 取消 leaves the rows alone; on the last row too the long-pressed row goes
        row(f, 1).performLongClick();
        // cancel_button closes the dialog with no request sent, so the count stays 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        assertEquals(2, rows(f));
        // Deleting row 1 when it is the last row checks that the pressed position is removed at
        // the end of the list too.
        row(f, 1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        await(() -> rows(f) == 1);
        assertEquals("v03", flags().get(0).getAsJsonObject().get("wvid").getAsString());

        // refused by the server: its message, the row stays
        String token = PublicData.token_id;
        // With an unknown token the server refuses the delete, and the toast carries its message.
        PublicData.token_id = "stale";
        row(f, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        await(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        PublicData.token_id = token;
        // no server: 网络异常, the row stays
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("server_url", "http://127.0.0.1:1").commit();
        // server_url now points at port 1 on the loopback address, so the delete cannot connect,
        // the 网络异常 toast shows and the count stays 1.
        row(f, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        await(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows(f));
    }

    /**
     * Checks that answers landing after MainActivity is destroyed do not crash the tab.
     */
    @Test
    public void leavingBeforeTheAnswersIsHarmless() throws Exception {
        login();
        flag("v01");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        final OneFragment f = (OneFragment) c.get().getSupportFragmentManager().getFragments().get(0);
        await(() -> rows(f) == 1 && ((RecyclerView) f.getView().findViewById(R.id.shuqian_recycle))
                .findViewHolderForAdapterPosition(0) != null);
        // a delete and a refresh whose answers wait until MainActivity has closed
        synchronized (ReflectionHelpers.getField(server, "api")) {
            // Holding the lock of the server's api object keeps both answers back while the
            // activity goes through pause, stop and destroy inside the block.
            row(f, 0).performLongClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
            refresh(f);
            c.pause().stop().destroy();
        }
        // Leaving the block lets the delayed answers arrive, and awaitNoCrash lets them reach the
        // destroyed screen.
        awaitNoCrash();
        // The delete still took effect on the server, leaving no bookmarks.
        assertEquals(0, flags().size());
    }

    // ------------------------------------------------------------------ 3. the page viewer

    @Test
    public void viewerShowsPagesInOrderCachedAtTheChosenSize() throws Exception {
        final KanpicsActivity a = viewer("w01", "v01");
        final ViewPager vp = pager(a);
        // pages read right to left: the first atlas page is the last pager position
        await(() -> vp.getVisibility() == View.VISIBLE && shown(a, 1) != null);
        // Edition v01 has two atlas pages, so the pager holds 2 positions.
        assertEquals(2, vp.getAdapter().getCount());
        // The viewer starts at position 1, which the counter reads as 1/2.
        assertEquals(1, vp.getCurrentItem());
        assertEquals("1/2", counter(a));
        // off Wi-Fi with the default quality: the middle size (0.6 of 600 px)
        assertEquals(360, shown(a, 1).getWidth());
        // Position 0 has not been loaded before it is turned to.
        assertEquals(0, shownWidth(a, 0));

        // Turning the page updates the counter at once, and that page then loads at the same 360
        // px size.
        vp.setCurrentItem(0);
        assertEquals("2/2", counter(a));
        await(() -> shownWidth(a, 0) == 360);

        // downloaded once into the cache, named by the URL; a second viewer reads the cached file
        String url = PublicData.getServerUrl() + "/api/file/get?thum=2&fid=pg-p0101";
        // The cache file name is AppMD5's signature string of the full file URL, placed under
        // FileUtils' root directory.
        File cached = new File(FileUtils.getRootDir() + AppMD5.getSignMD5String(url));
        assertTrue(cached.exists());
        // Overwriting the cached file with a 30 by 45 image shows the next viewer reads from the
        // cache, because a fresh download would show 360 px.
        ImageIO.write(new BufferedImage(30, 45, BufferedImage.TYPE_INT_RGB), "png", cached);
        final KanpicsActivity again = viewer("w01", "v01");
        await(() -> shownWidth(again, 1) == 30);

        // the quality setting: 最小流量 off Wi-Fi, and the original on Wi-Fi whatever the setting
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
                .putInt("downPic", 2).commit();
        // downPic 2 in the UserInfo preferences selects 最小流量, giving 216 px, which is 0.36 of 600.
        final KanpicsActivity small = viewer("w01", "v01");
        await(() -> shownWidth(small, 1) == 216);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network yields the 600 px original even with downPic still set to 2.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        final KanpicsActivity wifi = viewer("w01", "v01");
        await(() -> shownWidth(wifi, 1) == 600);

        // a one-page work whose answer comes before the first layout: its only page shows
        ActivityController<KanpicsActivity> c = Robolectric.buildActivity(KanpicsActivity.class,
                extras("wid", "w07", "wvid", "v08").setClass(RuntimeEnvironment.getApplication(), KanpicsActivity.class));
        // Running only create and then awaitQuiet lets the detail answer arrive before start and
        // the first layout.
        c.create();
        awaitQuiet();
        final KanpicsActivity one = c.start().postCreate(null).resume().visible().get();
        await(() -> shownWidth(one, 0) == 600);
        // A one-page edition gives a single position, 0, counted 1/1.
        assertEquals("1/1", counter(one));

        // an edition the server does not know: the pager stays hidden
        final KanpicsActivity none = viewer("w99", "v99");
        // awaitQuiet lets the empty answer for w99 and v99 come in before checking that the pager
        // is still GONE.
        awaitQuiet();
        assertEquals(View.GONE, pager(none).getVisibility());
    }

    // ------------------------------------------------------------------ 4. the texts

    @Test
    public void textsSwitchBetweenTraditionalAndSimplified() throws Exception {
        // The expected texts come straight from the server: p1 is the first atlas page and p2 the
        // second.
        JsonObject d = detail("v01");
        JsonObject p1 = d.getAsJsonArray("atlas_list").get(0).getAsJsonObject();
        JsonObject p2 = d.getAsJsonArray("atlas_list").get(1).getAsJsonObject();
        final KanpicsActivity a = viewer("w01", "v01");
        await(() -> "1/2".equals(counter(a)) && pager(a).getVisibility() == View.VISIBLE);

        // detail_bt_zw toggles the page text, showing text_trad on the first press and text on the
        // second.
        click(a, R.id.detail_bt_zw);
        assertEquals(p1.get("text_trad").getAsString(), popup(a));
        click(a, R.id.detail_bt_zw);
        assertEquals(p1.get("text").getAsString(), popup(a));
        // The two page texts must differ, or the toggle checks above would pass without proving
        // anything.
        assertTrue(!p1.get("text").getAsString().equals(p1.get("text_trad").getAsString()));
        click(a, R.id.detail_bt_sw);
        // detail_bt_sw toggles the whole edition's text in the same way, between text_trad and
        // text_simp.
        assertEquals(d.get("text_trad").getAsString(), popup(a));
        click(a, R.id.detail_bt_sw);
        assertEquals(d.get("text_simp").getAsString(), popup(a));
        click(a, R.id.popwindow_close);
        // popwindow_close hides the panel, so popup returns null.
        assertEquals(null, popup(a));

        // the page's text follows the page shown
        pager(a).setCurrentItem(0);
        // Position 0 holds atlas page 2. zw has been pressed twice so far, so the next press shows
        // traditional text again.
        click(a, R.id.detail_bt_zw);
        assertEquals(p2.get("text_trad").getAsString(), popup(a));
    }

    // ------------------------------------------------------------------ 5. bookmark a page

    @Test
    public void bookmarkFromTheViewerOpensAtThatPage() throws Exception {
        final KanpicsActivity out = viewer("w01", "v01");
        await(() -> "1/2".equals(counter(out)));
        // Logged out, the bookmark button detail_bt_bj is hidden.
        assertEquals(View.GONE, out.findViewById(R.id.detail_bt_bj).getVisibility());

        login();
        final KanpicsActivity a = viewer("w01", "v01");
        await(() -> "1/2".equals(counter(a)));
        final View bj = a.findViewById(R.id.detail_bt_bj);
        assertEquals(View.VISIBLE, bj.getVisibility());
        pager(a).setCurrentItem(0);
        // Position 0, atlas page 2, is not marked yet, so the button shows bq.
        assertEquals(R.drawable.bq, resId(bj.getBackground()));
        // refused (a login that ran out): no mark
        String token = PublicData.token_id;
        PublicData.token_id = "stale";
        // With an unknown token the server refuses, and the background stays bq.
        bj.performClick();
        awaitQuiet();
        assertEquals(R.drawable.bq, resId(bj.getBackground()));
        PublicData.token_id = token;
        bj.performClick();
        // With the real token back, the click marks this page as bq_click. The mark belongs to
        // this page only, so position 1 still shows bq.
        await(() -> resId(bj.getBackground()) == R.drawable.bq_click);
        pager(a).setCurrentItem(1);
        assertEquals(R.drawable.bq, resId(bj.getBackground()));

        // the list shows it at page 2 of 2, and a tap opens the viewer at that page
        final OneFragment f = shuqianTab();
        // A new tab loads the single bookmark and shows its page as 2 of 2.
        await(() -> rows(f) == 1 && ((RecyclerView) f.getView().findViewById(R.id.shuqian_recycle))
                .findViewHolderForAdapterPosition(0) != null);
        assertEquals("2/2", text(row(f, 0), R.id.shuqian_item_jindu));
        // A tap starts KanpicsActivity; the test takes the intent from the shadow and starts the
        // activity by hand.
        row(f, 0).performClick();
        Intent next = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(KanpicsActivity.class.getName(), next.getComponent().getClassName());
        final KanpicsActivity back = Robolectric.buildActivity(KanpicsActivity.class, next).setup().get();
        // The viewer opens at position 0 with that page at the default 360 px. The counter, the
        // bq_click mark and the text all follow atlas page 2.
        await(() -> pager(back).getVisibility() == View.VISIBLE && shownWidth(back, 0) == 360);
        assertEquals(0, pager(back).getCurrentItem());
        assertEquals("2/2", counter(back));
        assertEquals(R.drawable.bq_click, resId(back.findViewById(R.id.detail_bt_bj).getBackground()));
        click(back, R.id.detail_bt_zw);
        assertEquals(detail("v01").getAsJsonArray("atlas_list").get(1).getAsJsonObject().get("text_trad")
                .getAsString(), popup(back));
    }

    // ------------------------------------------------------------------ 6. locate a character

    @Test
    public void characterIsLocatedOnItsPage() throws Exception {
        // the character as 字典 passes it on: 君, first of 曹全碑's first page
        JsonObject c = call("/api2/stick/work_stick", "wvid", "v01", "old", "1").getAsJsonArray("dat")
                .get(0).getAsJsonObject();
        // Eight fields of the first work_stick entry become alternating extra keys and values.
        // Each key must be present in c, or get returns null and getAsString throws.
        String[] keys = {"word", "sid", "wid", "fid", "wvid", "name", "au_name", "dy_name"};
        String[] kv = new String[keys.length * 2];
        for (int i = 0; i < keys.length; i++) {
            kv[2 * i] = keys[i];
            kv[2 * i + 1] = c.get(keys[i]).getAsString();
        }
        final ZidianKantuActivity kantu = open(ZidianKantuActivity.class, extras(kv));
        final RecyclerView strip = kantu.findViewById(R.id.kantu_list);
        // Waits until the strip has items before tapping the image.
        await(() -> strip.getAdapter().getItemCount() > 0);
        // Tapping kantu_img starts the viewer, and its intent carries the entry's waid and fid.
        kantu.findViewById(R.id.kantu_img).performClick();
        Intent next = shadowOf(kantu).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(c.get("waid").getAsString(), next.getStringExtra("waid"));
        assertEquals(c.get("fid").getAsString(), next.getStringExtra("fid"));

        final KanpicsActivity a = Robolectric.buildActivity(KanpicsActivity.class, next).setup().get();
        // The viewer shows a ProgressDialog while on page 1/2, before the box appears.
        await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1/2", counter(a));
        // Advancing the main looper by 1.1 s runs the delayed step, after which the dialog closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // the red box around the character's cell: x 450..600, y 0..150 of 600x900, shown at 0.6
        Bitmap b = shown(a, 1);
        // Computes the bounding box of strongly red pixels: red above 200, green and blue below
        // 60.
        int minX = 9999, minY = 9999, maxX = -1, maxY = -1;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int p = b.getPixel(x, y);
                if (Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) < 60) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        assertTrue("no red box", maxX >= 0);
        // The expected centre is x (450+600)/2 × 0.6 = 315 and y (0+150)/2 × 0.6 = 45, within 25
        // px. Each side must exceed 50 px, since 150 × 0.6 = 90.
        assertTrue("box " + minX + "," + minY + "-" + maxX + "," + maxY,
                Math.abs((minX + maxX) / 2 - 315) < 25 && Math.abs((minY + maxY) / 2 - 45) < 25
                        && maxX - minX > 50 && maxY - minY > 50);
    }
}
