/*
 * Drives the 我 tab of MainActivity and the screens it opens under Robolectric, checking each
 * screen against what the server reached through AppTest's call helper holds. Each test first
 * seeds server state directly: it logs users in with user(), then adds follows, posts and
 * favourites with as(), which sends the user's uid and token_id first. Where a test needs a
 * signed-in user, logIn copies that same user into the static PublicData fields. wo() must run
 * before row, rowValue or any use of main, because it builds the activity and fills the list field
 * that those helpers read.
 */
package com.alvevex.lcx.wo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvevex.lcx.AppTest;
import com.alvevex.lcx.IM.ChatActivity;
import com.alvevex.lcx.MainActivity;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.alvevex.lcx.beitieku.BeitieDetailActivity;
import com.alvevex.lcx.beitieku.ZuozheDetailActivity;
import com.alvevex.lcx.shuyouquan.ShuyouxqActivity;
import com.alvevex.lcx.utils.DownPicUtil;
import com.alvevex.lcx.utils.LcxApplication;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;

/** The jobs of 我 (FiveFragment and the wo/ screens) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WoTest extends AppTest {

    /**
     * Controller of the MainActivity built by the latest wo() call, kept so tests can drive its
     * lifecycle (pause, resume, destroy); main is its activity.
     */
    private ActivityController<MainActivity> ctl;
    private MainActivity main;
    /**
     * The 我 list inside FiveFragment's view; row and rowValue index its adapter directly, with
     * position 0 being the header.
     */
    private ListView list;

    @Before
    public void reset() {
        // PublicData's fields are static and outlive a single test, so guiling runs before each
        // test.
        PublicData.guiling();
    }

    // ---------------------------------------------------------------- helpers

    /** Logs openid in on the server: dat {uid, token_id, nickname, pic}. */
    private JsonObject user(String openid) throws Exception {
        // The nickname sent is the openid itself, so later checks can compare names such as "me"
        // or "b" with the openid they were created from.
        return call("/api/user/login", "type", "qq", "openid", openid, "nickname", openid).getAsJsonObject("dat");
    }

    private static String s(JsonObject o, String k) {
        // Gson's get returns null for a missing key, so an absent field ends in a
        // NullPointerException rather than an empty string.
        return o.get(k).getAsString();
    }

    /**
     * Sends the call as user u: for as(me, "/api/follow/follow", "follow_id", x, "flag", "0") the
     * array becomes uid, me's uid, token_id, me's token, follow_id, x, flag, 0. kv must therefore
     * hold whole key/value pairs.
     */
    private JsonObject as(JsonObject u, String path, String... kv) throws Exception {
        // Four extra slots hold the two login pairs; the caller's pairs are copied in after them,
        // starting at index 4.
        String[] all = new String[kv.length + 4];
        all[0] = "uid";
        all[1] = s(u, "uid");
        all[2] = "token_id";
        all[3] = s(u, "token_id");
        System.arraycopy(kv, 0, all, 4, kv.length);
        return call(path, all);
    }

    /**
     * Puts u into PublicData without going through the login screen, so the app treats u as signed
     * in. The server already knows u from user().
     */
    private static void logIn(JsonObject u) {
        PublicData.uid = s(u, "uid");
        PublicData.token_id = s(u, "token_id");
        PublicData.nickname = s(u, "nickname");
        PublicData.pic = s(u, "pic");
    }

    /** Starts the app and shows 我, the fifth tab. */
    private FiveFragment wo() {
        // setup runs the activity through create, start and resume. Idling the main looper after
        // the tab click lets the fragment transaction commit before the fragment list is searched.
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        main = ctl.get();
        main.findViewById(R.id.main_tab_wo).performClick();
        ShadowLooper.idleMainLooper();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FiveFragment) {
                list = f.getView().findViewById(R.id.wo_list);
                return (FiveFragment) f;
            }
        }
        // Reached only if no fragment in the manager is a FiveFragment, meaning the tab click
        // showed nothing.
        throw new AssertionError("no 我");
    }

    /** Taps list position pos of 我 (0 is the header). */
    private void row(int pos) {
        // Builds the row's view from the adapter and passes it to performItemClick, which fires
        // the list's item click listener with that view, with pos used as both position and id.
        // Idling the looper afterwards puts any dialog or started activity in place.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        ShadowLooper.idleMainLooper();
    }

    private String rowValue(int pos) {
        // Builds a fresh view on each call, so the text shown comes from the adapter's current
        // data rather than from a view that is already on screen.
        return text(list.getAdapter().getView(pos, null, list), R.id.shuzi);
    }

    private static Intent next(Activity a) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so the next call
        // returns a later intent, or null if none was started.
        return shadowOf(a).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> c, Intent i) {
        // Runs the activity started by intent i through setup, just as the app's own start would
        // reach it.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static void confirm() {
        // Clicks confirm_button on the most recently shown dialog, so it must follow directly
        // after the action that opened that dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Scrolls rv to its end and waits until it holds n rows (the next page). */
    private static void more(final RecyclerView rv, final int n) throws Exception {
        // Each poll scrolls to the current last row so the list's scroll handling requests another
        // page. The wait ends only when the count equals n exactly.
        await(() -> {
            rv.scrollToPosition(count(rv) - 1);
            return count(rv) == n;
        });
    }

    private static void refresh(View swipe) {
        ((SwipeRefreshLayout) swipe).setRefreshing(true);
        // setRefreshing(true) only shows the spinner and does not call the listener. The listener
        // is therefore read from SwipeRefreshLayout's private mListener and called directly, as a
        // user's pull would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    // ---------------------------------------------------------------- 1. login and logout

    @Test
    public void loginStaysAcrossRestartAndLogoutClearsIt() throws Exception {
        // Fixes ANDROID_ID so the WeChat login's nickname can be predicted: as asserted below, it
        // is WEIXIN_ followed by the first six characters of this ID.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        wo();
        main.findViewById(R.id.Wo_touimg).performClick();
        Intent i = next(main);
        assertEquals(WoLoginActivity.class.getName(), i.getComponent().getClassName());
        final WoLoginActivity login = open(WoLoginActivity.class, i);
        login.findViewById(R.id.wo_login_weixin).performClick();
        // The login request runs asynchronously, and the screen finishes only after it succeeds,
        // so the uid is read after this wait.
        await(login::isFinishing);
        String uid = PublicData.uid;
        assertFalse(uid.isEmpty());
        assertEquals("WEIXIN_a1b2c3", PublicData.nickname);

        // a restart: the application restores the login from prefs "user_info"
        PublicData.guiling();
        ((LcxApplication) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals(uid, PublicData.uid);
        wo();
        assertEquals("WEIXIN_a1b2c3", text(main, R.id.Wo_name));

        // Row 13 is logout; after its dialog is confirmed the uid is empty, the "user_info" prefs
        // are empty and the login screen is started.
        row(13);
        confirm();
        assertEquals("", PublicData.uid);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals(WoLoginActivity.class.getName(), next(main).getComponent().getClassName());
    }

    // ---------------------------------------------------------------- 2. the 我 tab

    @Test
    public void meShowsNameCountsAndOpensLoginOrProfile() throws Exception {
        // me follows b, while b and c follow me, so me's page must show one follow and two fans.
        JsonObject me = user("me"), b = user("b"), c = user("c");
        as(me, "/api/follow/follow", "follow_id", s(b, "uid"), "flag", "0");
        as(b, "/api/follow/follow", "follow_id", s(me, "uid"), "flag", "0");
        as(c, "/api/follow/follow", "follow_id", s(me, "uid"), "flag", "0");
        wo();
        awaitQuiet();
        assertEquals("点击登陆", text(main, R.id.Wo_name));
        main.findViewById(R.id.Wo_touimg).performClick();
        assertEquals(WoLoginActivity.class.getName(), next(main).getComponent().getClassName());

        // back from logging in: onResume shows the login
        logIn(me);
        ctl.pause().resume();
        // The counts arrive from the server asynchronously, so both labels are polled until they
        // match.
        await(() -> text(main, R.id.Wo_guanzu).equals("关注1") && text(main, R.id.Wo_fensi).equals("粉丝2"));
        assertEquals("me", text(main, R.id.Wo_name));
        main.findViewById(R.id.Wo_touimg).performClick();
        GenrenziliaoActivity zl = open(GenrenziliaoActivity.class, next(main));
        assertEquals("me", text(zl, R.id.grzl_name));
        main.findViewById(R.id.Wo_fensi).performClick();
        // Tapping the fan count opens GuanFenActivity with isF 1 and me's uid. The default of -1
        // makes a missing isF extra fail the check.
        Intent gf = next(main);
        assertEquals(GuanFenActivity.class.getName(), gf.getComponent().getClassName());
        assertEquals(1, gf.getIntExtra("isF", -1));
        assertEquals(s(me, "uid"), gf.getStringExtra("uid"));
    }

    @Test
    public void leavingMeLetsGoOfItsReceiverAndLateCounts() throws Exception {
        // MainActivity is built without wo(), so 我 is not yet shown when the slow server is put in
        // place. awaitQuiet lets the first tab's requests finish against the usual server.
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        awaitQuiet();
        CountDownLatch gate = new CountDownLatch(1);
        // The reply from this server is held back by gate, so the counts request made by 我 is
        // still open when the activity is destroyed below.
        HttpServer slow = held(200, "{\"status\":0}", gate);
        pointAt(slow.getAddress().getPort());
        ctl.get().findViewById(R.id.main_tab_wo).performClick();
        ShadowLooper.idleMainLooper();
        ctl.pause().stop().destroy();
        // After destroy, no FiveFragment.SensorInfoReceiver may still be registered for
        // "action.refreshDig".
        for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent("action.refreshDig"))) {
            assertFalse(r instanceof FiveFragment.SensorInfoReceiver);
        }
        // the counts answer after 我 is gone
        gate.countDown();
        // Opening the gate delivers the late reply to a 我 that no longer exists. stop(0) then
        // shuts the slow server down at once.
        awaitNoCrash();
        slow.stop(0);
    }

    // ---------------------------------------------------------------- 3. a user's page

    @Test
    public void userPagePagesDeletesFollowsAndChats() throws Exception {
        // me posts p0 to p11 and b posts one item. The page lists newest first, so p11 is row 0
        // and p0 is row 11.
        JsonObject me = user("me"), b = user("b");
        for (int k = 0; k < 12; k++) {
            as(me, "/api/circle/add", "text", "p" + k, "pic_list", "av-1");
        }
        as(b, "/api/circle/add", "text", "b0", "pic_list", "av-1");
        as(me, "/api/follow/follow", "follow_id", s(b, "uid"), "flag", "0");
        logIn(me);
        wo();
        row(2);
        GenRenShouShouActivity own = open(GenRenShouShouActivity.class, next(main));
        assertEquals(View.INVISIBLE, own.findViewById(R.id.zijibujian).getVisibility());
        assertEquals(View.VISIBLE, own.findViewById(R.id.GRSS_xiaoxi).getVisibility());
        final RecyclerView rv = own.findViewById(R.id.geren_shuoshuo_recyclerView);
        more(rv, 12);
        assertEquals("p11", text(cell(rv, 0), R.id.Gr_item_info));
        assertEquals("p0", text(cell(rv, 11), R.id.Gr_item_info));
        cell(rv, 1).performClick();
        Intent xq = next(own);
        assertEquals(ShuyouxqActivity.class.getName(), xq.getComponent().getClassName());
        // The cid sent must be that of element 1 in me's list on the server, which matches row 1,
        // the row tapped.
        assertEquals(s(call("/api/circle/user_list", "uid", s(me, "uid")).getAsJsonArray("dat").get(1)
                .getAsJsonObject(), "cid"), xq.getStringExtra("cid"));
        assertEquals(s(me, "uid"), xq.getStringExtra("uid"));
        // A long press on me's own newest post (p11), followed by confirming, deletes it.
        // Afterwards the list holds 11 rows, and p10 leads both on screen and on the server.
        cell(rv, 0).performLongClick();
        confirm();
        await(() -> count(rv) == 11);
        assertEquals("p10", text(cell(rv, 0), R.id.Gr_item_info));
        assertEquals("p10", s(call("/api/circle/user_list", "uid", s(me, "uid")).getAsJsonArray("dat")
                .get(0).getAsJsonObject(), "text"));

        // b's page, followed already: the button unfollows, then follows again
        Intent i = new Intent(own, GenRenShouShouActivity.class).putExtra("uid", s(b, "uid"))
                .putExtra("name", "b").putExtra("pic", s(b, "pic"));
        GenRenShouShouActivity other = open(GenRenShouShouActivity.class, i);
        final TextView follow = other.findViewById(R.id.gr_head_guan);
        final TextView fans = other.findViewById(R.id.geren_header_fen);
        // me already follows b from the seeding above, so the button starts as unfollow with b
        // showing one fan. Each click flips both the button text and the fan count.
        await(() -> follow.getText().toString().equals("取消关注") && fans.getText().toString().equals("粉丝1"));
        follow.performClick();
        await(() -> follow.getText().toString().equals("关注TA") && fans.getText().toString().equals("粉丝0"));
        follow.performClick();
        await(() -> follow.getText().toString().equals("取消关注") && fans.getText().toString().equals("粉丝1"));
        // another's post offers no deletion
        final RecyclerView orv = other.findViewById(R.id.geren_shuoshuo_recyclerView);
        await(() -> count(orv) == 1);
        // Clearing the latest dialog means the null check below can only pass if the long press
        // opened no dialog at all.
        ShadowDialog.reset();
        cell(orv, 0).performLongClick();
        assertNull(ShadowDialog.getLatestDialog());
        other.findViewById(R.id.gr_head_sixin).performClick();
        Intent chat = next(other);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(s(b, "uid"), chat.getStringExtra("uid2"));
        // For a chat opened from a user's page, gid is empty, and nickname comes from the name
        // extra the page was opened with.
        assertEquals("", chat.getStringExtra("gid"));
        assertEquals("b", chat.getStringExtra("nickname"));
    }

    // ---------------------------------------------------------------- 4. follow and fan lists

    @Test
    public void followAndFanListsPageAndOpenTheUser() throws Exception {
        JsonObject me = user("me"), fan = user("fan");
        // first keeps u0, the first user followed. With twelve follows listed newest first, u11 is
        // row 0 and u0 is row 11.
        JsonObject first = null;
        for (int k = 0; k < 12; k++) {
            JsonObject u = user("u" + k);
            first = first == null ? u : first;
            as(me, "/api/follow/follow", "follow_id", s(u, "uid"), "flag", "0");
        }
        as(fan, "/api/follow/follow", "follow_id", s(me, "uid"), "flag", "0");
        logIn(me);
        wo();
        await(() -> text(main, R.id.Wo_guanzu).equals("关注12"));
        main.findViewById(R.id.Wo_guanzu).performClick();
        GuanFenActivity g = open(GuanFenActivity.class, next(main));
        assertEquals("关注", text(g, R.id.Gf_name));
        RecyclerView rv = g.findViewById(R.id.Gf_recyclerView);
        more(rv, 12);
        assertEquals("u11", text(cell(rv, 0), R.id.gf_item_name));
        cell(rv, 11).performClick();
        Intent page = next(g);
        assertEquals(GenRenShouShouActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(s(first, "uid"), page.getStringExtra("uid"));
        assertEquals("u0", page.getStringExtra("name"));
        assertEquals(s(first, "pic"), page.getStringExtra("pic"));

        // main from wo() is still alive, so its fan count can be tapped after the follow list was
        // opened.
        main.findViewById(R.id.Wo_fensi).performClick();
        GuanFenActivity f = open(GuanFenActivity.class, next(main));
        assertEquals("粉丝", text(f, R.id.Gf_name));
        final RecyclerView frv = f.findViewById(R.id.Gf_recyclerView);
        await(() -> count(frv) == 1);
        cell(frv, 0).performClick();
        assertEquals(s(fan, "uid"), next(f).getStringExtra("uid"));
        // a pull with the server gone ends the spinner
        server.stop();
        final SwipeRefreshLayout swipe = f.findViewById(R.id.Gf_swiperefreshlayout);
        refresh(swipe);
        await(() -> !swipe.isRefreshing());
    }

    // ---------------------------------------------------------------- 5. favourites

    @Test
    public void favouritesPageOpenAndDelete() throws Exception {
        JsonObject me = user("me");
        // One favourite of type 0 (a2) and ten of type 1, named w01 to w10 by %02d (k = 10 gives
        // w10), make 11 rows. Row 0 is w10, which opens BeitieDetailActivity; row 10 is a2, which
        // opens ZuozheDetailActivity.
        as(me, "/api/coll/handle", "id", "a2", "type", "0");
        for (int k = 1; k <= 10; k++) {
            as(me, "/api/coll/handle", "id", String.format("w%02d", k), "type", "1");
        }
        logIn(me);
        wo();
        row(4);
        MyCollectionActivity mc = open(MyCollectionActivity.class, next(main));
        final RecyclerView rv = mc.findViewById(R.id.MyColl_recyle);
        more(rv, 11);
        cell(rv, 0).performClick();
        Intent w = next(mc);
        assertEquals(BeitieDetailActivity.class.getName(), w.getComponent().getClassName());
        assertEquals("w10", w.getStringExtra("wid"));
        cell(rv, 10).performClick();
        Intent a = next(mc);
        assertEquals(ZuozheDetailActivity.class.getName(), a.getComponent().getClassName());
        assertEquals("a2", a.getStringExtra("aid"));

        // Deleting row 0 (w10) leaves ten favourites on the server, with w09 now first.
        cell(rv, 0).performLongClick();
        confirm();
        await(() -> count(rv) == 10);
        assertEquals(10, as(me, "/api/coll/list").getAsJsonArray("dat").size());
        assertEquals("w09", s(as(me, "/api/coll/list").getAsJsonArray("dat").get(0).getAsJsonObject(), "id"));

        // refused by the server (a stale login) or with the server gone, the row stays and the user is told
        PublicData.token_id = "stale";
        cell(rv, 0).performLongClick();
        confirm();
        await(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // commit writes synchronously, so the very next request already reads this server_url.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("server_url", "http://127.0.0.1:1").commit();
        cell(rv, 0).performLongClick();
        confirm();
        await(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        // Neither failed delete removes a row: all ten remain.
        assertEquals(10, count(rv));
        // so does a pull, which ends its spinner
        ShadowToast.reset();
        final SwipeRefreshLayout swipe = mc.findViewById(R.id.Mycoll_swiper);
        refresh(swipe);
        await(() -> !swipe.isRefreshing() && "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, count(rv));
    }

    // ---------------------------------------------------------------- 6. picture size off Wi-Fi

    @Test
    public void pictureSizeChoiceIsStoredShownAndUsed() throws Exception {
        wo();
        // With no choice stored, row 5 shows the medium option and the URL asks for thum=2.
        assertEquals("较省流量(下载中图)", rowValue(5));
        // pics is fetched once; getImgUrlStr is read after each change, so it follows the stored
        // choice and the network state current at the time of the call.
        DownPicUtil pics = DownPicUtil.intance(main);
        assertEquals("/api/file/get?thum=2&fid=", pics.getImgUrlStr());
        String[] labels = {"最佳效果(下载大图)", "较省流量(下载中图)", "最小流量(下载小图)"};
        // thum maps the dialog item k to its query value: item 0 gives 0, item 1 gives 2, item 2
        // gives 1. The loop tries 2, which is stored as downPic 2 and gives thum=1, and then 0.
        String[] thum = {"0", "2", "1"};
        for (int k : new int[] {2, 0}) {
            row(5);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(d).clickOnItem(k);
            ShadowLooper.idleMainLooper();
            assertEquals(k, main.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getInt("downPic", -1));
            assertEquals(labels[k], rowValue(5));
            assertEquals("/api/file/get?thum=" + thum[k] + "&fid=", pics.getImgUrlStr());
        }
        // on Wi-Fi the full picture whatever the choice
        row(5);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Item 2 (the smallest pictures) is chosen, yet once Wi-Fi is the active network the URL
        // asks for thum=0.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("/api/file/get?thum=0&fid=", pics.getImgUrlStr());
    }

    // ---------------------------------------------------------------- 7. the cache

    @Test
    public void clearingTheCacheEmptiesTheFolder() throws Exception {
        // Writes 1536 bytes in the folder and 1024 bytes in a subfolder, 2560 bytes in all, which
        // the row shows as "2KB". The nested file is included in that total.
        File dir = new File(Environment.getExternalStorageDirectory(), "LCX");
        new File(dir, "sub").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a.jpg"))) {
            out.write(new byte[1536]);
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, "sub/b.amr"))) {
            out.write(new byte[1024]);
        }
        wo();
        assertEquals("2KB", rowValue(6));
        // Tapping row 6 removes the LCX folder itself, after which the row shows "0B".
        row(6);
        assertFalse(dir.exists());
        assertEquals("0B", rowValue(6));
    }

    // ---------------------------------------------------------------- 8. feedback, about, mall

    @Test
    public void feedbackAboutAndMall() throws Exception {
        wo();
        // Row 9 is feedback: sending finishes the screen and shows a thank-you toast.
        row(9);
        final UserRequstActivity fb = open(UserRequstActivity.class, next(main));
        ((EditText) fb.findViewById(R.id.User_fa_editText)).setText("字帖很好");
        fb.findViewById(R.id.User_fa_fasong).performClick();
        await(fb::isFinishing);
        await(() -> "反馈成功,感谢你的支持".equals(ShadowToast.getTextOfLatestToast()));

        row(11);
        final WoAboutus about = open(WoAboutus.class, next(main));
        // The about screen must show the same text the server returns from /api/about/info.
        final String info = s(call("/api/about/info").getAsJsonObject("dat"), "text");
        await(() -> text(about, R.id.Wo_aboutus_text).equals(info));

        // Row 10 opens the mall in a browser through ACTION_VIEW with a fixed address.
        row(10);
        Intent mall = next(main);
        assertEquals(Intent.ACTION_VIEW, mall.getAction());
        assertEquals("http://mall.store.example/index-000000.html", mall.getDataString());
    }

    // ---------------------------------------------------------------- mistakes

    @Test
    public void loggedOutActionsAreRefused() throws Exception {
        // b exists on the server but no one is logged in. Row 8 then only shows a not-logged-in
        // toast and starts nothing, while row 2 leads to the login screen.
        JsonObject b = user("b");
        wo();
        row(8);
        assertEquals("未登录！", ShadowToast.getTextOfLatestToast());
        assertNull(next(main));
        row(2);
        assertEquals(WoLoginActivity.class.getName(), next(main).getComponent().getClassName());
        Intent i = new Intent(main, GenRenShouShouActivity.class).putExtra("uid", s(b, "uid"))
                .putExtra("name", "b").putExtra("pic", s(b, "pic"));
        GenRenShouShouActivity page = open(GenRenShouShouActivity.class, i);
        ShadowToast.reset();
        // On another user's page, follow and message are both refused with the same toast while
        // logged out.
        page.findViewById(R.id.gr_head_guan).performClick();
        assertEquals("未登录！", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        page.findViewById(R.id.gr_head_sixin).performClick();
        assertEquals("未登录！", ShadowToast.getTextOfLatestToast());
        assertNull(next(page));

        // logging in with the server gone
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("server_url", "http://127.0.0.1:1").commit();
        // With server_url pointed where nothing answers, a QQ login shows the network error. The
        // screen stays open and the uid stays empty.
        WoLoginActivity login = open(WoLoginActivity.class, new Intent(main, WoLoginActivity.class));
        login.findViewById(R.id.wo_login_qq).performClick();
        await(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals("", PublicData.uid);

        // logged in, 服务中心 opens the chat with the service
        logIn(user("me"));
        // Once logged in, row 8 opens ChatActivity with a fixed service uid2 and nickname.
        row(8);
        Intent chat = next(main);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("598ad043675f6b781112612f", chat.getStringExtra("uid2"));
        assertEquals("客服中心", chat.getStringExtra("nickname"));
    }
}
