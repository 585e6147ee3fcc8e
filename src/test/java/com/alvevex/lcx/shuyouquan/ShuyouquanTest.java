/*
 * Runs the circle screens end to end under Robolectric against a local HTTP server: each test
 * first seeds posts, likes, comments and follows by calling the server's API directly as freshly
 * logged-in users, then builds activities, clicks views and checks rows, toasts, dialogs and
 * started intents. Who is signed in, as far as the app sees it, is held in PublicData's static
 * fields, which loggedOut resets before every test and signIn fills from a login answer. The
 * helpers layer on one another: user logs in through as, which builds a form body that send posts,
 * while add posts JSON; feed opens the main screen on the circle tab, open checks an intent's
 * target before building it, and pageTo and refresh drive paging and pull-to-refresh until a
 * condition holds. Some tests stop the server or point the app at a local one that answers with
 * 502 pages, to check that spinners stop and that late answers are dropped.
 */
package com.alvevex.lcx.shuyouquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.alvevex.lcx.AppTest;
import com.alvevex.lcx.MainActivity;
import com.alvevex.lcx.Public.PicChakanActivity;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.alvevex.lcx.adapter.CircleorderAdapter;
import com.alvevex.lcx.beitieku.BeitieDetailActivity;
import com.alvevex.lcx.beitieku.SerchBietieActivity;
import com.alvevex.lcx.service.GeTuiIntentService;
import com.alvevex.lcx.wo.GenRenShouShouActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import javax.imageio.ImageIO;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** 书友圈: feed, posts, likes, comments, reports, messages and the composer, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ShuyouquanTest extends AppTest {

    /**
     * Gives each test a fresh directory for the PNG files handed to the composer as picked
     * pictures; JUnit deletes it after each test, so file names from newFile never clash across
     * tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by feed or by a test's own controller; refresh and next are later called with it, so a
     * test must build the main screen before it uses this field.
     */
    private MainActivity main;

    @Before
    public void loggedOut() {
        // Runs before each test to reset PublicData's sign-in state, the same call the tests use
        // later to sign out, so a user signed in by one test never carries over into the next.
        PublicData.guiling();
    }

    // helpers

    private JsonObject send(String path, RequestBody body) throws IOException {
        Request req = new Request.Builder().url("http://127.0.0.1:" + server.port() + path).post(body).build();
        // Runs synchronously on the test thread and parses the whole body as a JSON object, so an
        // HTML or empty body throws here instead of giving null.
        return JsonParser.parseString(new OkHttpClient().newCall(req).execute().body().string()).getAsJsonObject();
    }

    /** A direct form call to the server as user u (null: nobody). */
    private JsonObject as(JsonObject u, String path, String... kv) throws IOException {
        // Credentials, when a user is given, go first and the pairs follow; e.g. as(u,
        // "/api/circle/like_add", "cid", c, "cancel", "0") sends uid, token_id, cid and cancel.
        FormBody.Builder b = new FormBody.Builder();
        if (u != null) {
            b.add("uid", s(u, "uid")).add("token_id", s(u, "token_id"));
        }
        // kv is read in key/value pairs; an odd count throws ArrayIndexOutOfBoundsException at
        // kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) {
            b.add(kv[i], kv[i + 1]);
        }
        return send(path, b.build());
    }

    private JsonObject user(String openid) throws IOException {
        // The openid doubles as the nickname, which is why rows show names such as "fan10"; the
        // dat object carries the uid, token_id, quanxian and pic that the other helpers read, and
        // the likers test relies on a second login with the same openid returning the same uid.
        return as(null, "/api/user/login", "type", "qq", "openid", openid, "nickname", openid).getAsJsonObject("dat");
    }

    private static String s(JsonObject o, String k) {
        // A missing key makes get return null and getAsString then throws a NullPointerException,
        // so an answer without the field fails loudly.
        return o.get(k).getAsString();
    }

    private static void signIn(JsonObject u) {
        // These three static fields are what the app reads to decide who is signed in; the admin
        // test shows that a login's quanxian value changes which menu entries the detail screen
        // offers.
        PublicData.uid = s(u, "uid");
        PublicData.token_id = s(u, "token_id");
        PublicData.hasQuanxian = u.get("quanxian").getAsInt();
    }

    /** u's post about work wid with the given pictures: the server's answer (dat = cid). */
    private JsonObject add(JsonObject u, String wid, String text, String... pics) throws IOException {
        // Sent as JSON rather than a form because pic_list is an array of file ids; Map.of refuses
        // null values, so wid and text must be non-null, while an empty wid is allowed and posts
        // without a work.
        String body = new Gson().toJson(Map.of("uid", s(u, "uid"), "token_id", s(u, "token_id"),
                "type", "0", "wid", wid, "text", text, "pic_list", pics));
        // The server's whole answer is returned so callers can read either dat (the new id) or msg
        // (the refusal text).
        return send("/api/circle/add", RequestBody.create(MediaType.parse("application/json"), body));
    }

    private String post(JsonObject u, String wid, String text, String... pics) throws IOException {
        // Only for posts expected to succeed; a refused post has no usable dat and the caller
        // should use add and read msg instead.
        return s(add(u, wid, text, pics), "dat");
    }

    private void like(JsonObject u, String cid) throws IOException {
        // The answer is ignored, so a refused like goes unnoticed here; tests check the resulting
        // counts instead.
        as(u, "/api/circle/like_add", "cid", cid, "cancel", "0");
    }

    /** n new users fan0..fan(n-1) like cid, in that order. */
    private void fans(String cid, int n) throws IOException {
        // Each fan is a new login, and the order matters: the likers list shows the last liker
        // first, so fan(n-1) ends up at row 0.
        for (int i = 0; i < n; i++) {
            like(user("fan" + i), cid);
        }
    }

    private RecyclerView feed() {
        // setup runs create, start and resume; idling the main looper after the tab click runs the
        // posted work so the circle tab is in place before its recycler is looked up.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_shuyou).performClick();
        ShadowLooper.idleMainLooper();
        return main.findViewById(R.id.Circle_recycler);
    }

    private static <T extends Activity> T open(Class<T> c, Intent i) {
        // Checking the explicit component first makes a wrong target fail with both class names;
        // an implicit intent has no component and fails here with a NullPointerException.
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static Intent next(Activity a) {
        // Robolectric removes the intent it returns, so successive calls see successive starts and
        // null means nothing more was started.
        return shadowOf(a).getNextStartedActivity();
    }

    /** The detail screen of cid as the feed opens it. */
    private static ShuyouxqActivity detail(String cid, JsonObject author) {
        // Carries the same two extras a feed row passes on click, the post id and its author's
        // uid, as the first test checks when it taps a ranking row.
        return open(ShuyouxqActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShuyouxqActivity.class)
                .putExtra("cid", cid).putExtra("uid", s(author, "uid")));
    }

    /** Scrolls to the end until the list holds n rows. */
    private static void pageTo(final RecyclerView rv, final int n) throws Exception {
        await(() -> {
            // Scrolling to the last row is what lets the list ask for its next page; e.g. the 21
            // posts of the first test arrive over three pages, so this runs until all 21 rows are
            // bound.
            rv.scrollToPosition(count(rv) - 1);
            // The count must match exactly: a list that overshoots n never satisfies the wait.
            return count(rv) == n;
        });
    }

    /** Pulls to refresh (at the top) and waits for the spinner to stop and c to hold. */
    private static void refresh(Activity a, int swipeId, RecyclerView rv, Cond c) throws Exception {
        // Pull-to-refresh only starts at the top of the list, so any earlier paging is undone
        // first.
        rv.scrollToPosition(0);
        final SwipeRefreshLayout swipe = a.findViewById(swipeId);
        // setRefreshing(true) shows the spinner without calling the listener, so the listener is
        // taken from the layout's private mListener field and called by hand, as a real pull
        // would.
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // Both parts must hold: with a condition of () -> true only the spinner stopping is
        // checked, which is how failed or refused refreshes are tested.
        await(() -> !swipe.isRefreshing() && c.ok());
    }

    private static boolean shows(View v, int drawable) {
        // Drawables loaded from the same resource share one ConstantState, so identity means the
        // view shows that resource; the view must be an ImageView with a drawable, or this throws.
        return ((ImageView) v).getDrawable().getConstantState() == v.getResources().getDrawable(drawable).getConstantState();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The rows of the latest DialogUtil list. */
    private static ViewGroup menu() {
        // Takes the first child of the latest dialog's content view as the row list; with no
        // dialog shown yet, getLatestDialog returns null and this throws.
        return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    private static List<String> labels() {
        List<String> out = new ArrayList<>();
        // Rows are read in display order, so tests can assert a menu's exact entries and their
        // order.
        for (int i = 0; i < menu().getChildCount(); i++) {
            out.add(((TextView) menu().getChildAt(i)).getText().toString());
        }
        return out;
    }

    private static void pick(String label) {
        // An unknown label gives index -1, getChildAt returns null and the click throws, so a
        // missing entry fails here.
        menu().getChildAt(labels().indexOf(label)).performClick();
        // Runs the click's posted work, such as dismissing the dialog or starting a request,
        // before the caller checks results.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Points the app at a server of the test's own that answers every request with a proxy's 502
     * page, each once go gives a permit.
     */
    private static HttpServer badGateway(final Semaphore go) throws IOException {
        // Port 0 lets the system pick a free port, read back below when the app is pointed at it.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            // Each request waits here for a permit, so the test chooses when each answer leaves;
            // release(2) lets exactly two requests through.
            go.acquireUninterruptibly();
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            // The declared length equals the page's byte count, so the client reads a complete
            // HTML body with a 502 status.
            ex.sendResponseHeaders(502, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        // Daemon threads in a cached pool: handlers left waiting on the semaphore neither block
        // later requests nor keep the JVM running after the tests.
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        s.start();
        pointAt(s.getAddress().getPort());
        return s;
    }

    /** Hands the composer new pictures from the picker, of the given widths. */
    private void choose(ActivityController<SyqFabiaoActivity> ctl, int... widths) throws IOException {
        // Storage permission must already be granted, since the composer only starts the picker
        // then; otherwise next returns the permission request instead.
        ctl.get().findViewById(R.id.Circle_fa_paizhao).performClick();
        Intent picker = next(ctl.get());
        ArrayList<String> paths = new ArrayList<>();
        for (int w : widths) {
            File f = tmp.newFile();
            // Width tells the pictures apart while the height stays 30; the refused-post test
            // reads a stored picture back and checks its width.
            ImageIO.write(new BufferedImage(w, 30, BufferedImage.TYPE_INT_RGB), "png", f);
            paths.add(f.getPath());
        }
        // Pausing, delivering the result and resuming follows the lifecycle a real return from the
        // picker goes through.
        ctl.pause();
        shadowOf(ctl.get()).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, paths));
        ctl.resume();
    }

    // 1. the feeds

    @Test
    public void feedTabsAndWorkFeedPageAndRefresh() throws Exception {
        // Eleven posts by the first user on w01 to w11 and ten by the second on w01 make 21 posts;
        // the likes give the first post 2, the second 1 and the rest none, which sets the ranking
        // below.
        JsonObject amy = user("amy"), bob = user("bob"), cat = user("cat");
        List<String> cids = new ArrayList<>();
        for (int i = 1; i <= 11; i++) {
            cids.add(post(amy, String.format("w%02d", i), "临" + i, "pg-p0101"));
        }
        for (int i = 0; i < 10; i++) {
            post(bob, "w01", "曹全" + i, "pg-p0101");
        }
        like(bob, cids.get(0));
        like(cat, cids.get(0));
        like(bob, cids.get(1));

        // 最新: newest first, three pages
        final RecyclerView rv = feed();
        await(() -> count(rv) >= 10);
        // Newest first, so row 0 is the second user's last post; work w01 appears in book-title
        // marks as 《曹全碑》.
        View first = cell(rv, 0);
        assertEquals("bob", text(first, R.id.Circle_item_name));
        assertEquals("《曹全碑》", text(first, R.id.zitiename));
        assertEquals("曹全9", text(first, R.id.Circle_item_info));
        // All 21 posts loaded; the oldest, "临1", sits at the last index, 20.
        pageTo(rv, 21);
        assertEquals("临1", text(cell(rv, 20), R.id.Circle_item_info));
        // A post with an empty wid, used to check that its row hides the work name.
        post(cat, "", "新作", "pg-p0101");
        refresh(main, R.id.Circle_updata, rv, () -> "新作".equals(text(cell(rv, 0), R.id.Circle_item_info)));
        assertEquals(View.GONE, cell(rv, 0).findViewById(R.id.zitiename).getVisibility());

        // 排行: by likes, medals for the first three, then the rank number
        main.findViewById(R.id.paihang).performClick();
        // Waiting on the adapter's type avoids reading rows still bound by the 最新 adapter.
        await(() -> rv.getAdapter() instanceof CircleorderAdapter && count(rv) >= 10);
        int[] medals = {R.drawable.jiang1, R.drawable.jiang2, R.drawable.jiang3};
        // Likes in ranking order: 2 for cids[0], 1 for cids[1], then 0.
        String[] likes = {"2", "1", "0"};
        for (int i = 0; i < 3; i++) {
            View r = cell(rv, i);
            assertTrue(shows(r.findViewById(R.id.image), medals[i]));
            assertEquals(View.GONE, r.findViewById(R.id.t2).getVisibility());
            assertEquals(likes[i], text(r, R.id.t3));
        }
        // From the fourth row on the medal is hidden and the rank number, "4", is shown instead.
        assertEquals(View.GONE, cell(rv, 3).findViewById(R.id.image).getVisibility());
        assertEquals("4", text(cell(rv, 3), R.id.t2));
        // 22 rows: the 21 seeded posts plus the post added by the third user.
        pageTo(rv, 22);
        // Three likes on cids[5] beat the 2 of cids[0], so after the refresh cids[5] leads and
        // cids[0] moves to row 1, the row tapped next.
        fans(cids.get(5), 3);
        refresh(main, R.id.Circle_updata, rv, () -> "3".equals(text(cell(rv, 0), R.id.t3)));
        cell(rv, 1).performClick();
        Intent xq = next(main);
        assertEquals(cids.get(0), xq.getStringExtra("cid"));
        assertEquals(s(amy, "uid"), xq.getStringExtra("uid"));

        // 临帖: works with posts, latest first, with their post counts
        main.findViewById(R.id.lintie).performClick();
        // Eleven works have posts (w01 to w11; the post without a work counts for none); w01 leads
        // because its posts are the latest, and its count is 1 + 10 = 11.
        pageTo(rv, 11);
        assertEquals("曹全碑", text(cell(rv, 0), R.id.t1));
        assertEquals("11", text(cell(rv, 0), R.id.t2));
        // A post on w14 moves that work, titled 蜀素帖, to the top, so row 1 below is w01 again.
        post(cat, "w14", "蜀素", "pg-p0101");
        refresh(main, R.id.Circle_updata, rv, () -> "蜀素帖".equals(text(cell(rv, 0), R.id.t1)));
        cell(rv, 1).performClick();

        // a work's feed: 最新 and 排行 of 曹全碑 only
        final ShuYouListActivity list = open(ShuYouListActivity.class, next(main));
        final RecyclerView lrv = list.findViewById(R.id.Circle_recycler);
        // w01's own feed: its 11 posts, with the first user's "临1" oldest at index 10.
        pageTo(lrv, 11);
        assertEquals("临1", text(cell(lrv, 10), R.id.Circle_item_info));
        // A twelfth post on w01, which is why ranking later pages to 12 rows.
        post(cat, "w01", "再临", "pg-p0101");
        refresh(list, R.id.Circle_updata, lrv, () -> "再临".equals(text(cell(lrv, 0), R.id.Circle_item_info)));
        list.findViewById(R.id.paihang).performClick();
        await(() -> lrv.getAdapter() instanceof CircleorderAdapter && count(lrv) >= 10);
        assertEquals("2", text(cell(lrv, 0), R.id.t3));
        pageTo(lrv, 12);
        // A new user's like raises cids[0] from 2 to 3, which the refresh waits for at the top
        // row.
        like(user("dan"), cids.get(0));
        refresh(list, R.id.Circle_updata, lrv, () -> "3".equals(text(cell(lrv, 0), R.id.t3)));
        cell(lrv, 0).performClick();
        assertEquals(cids.get(0), next(list).getStringExtra("cid"));

        // logged out, "+" only says so
        list.findViewById(R.id.circle_add).performClick();
        // The app's own check, with a full-width "！", distinct from the server's "未登录" seen in the
        // likes test.
        assertEquals("未登录！", toast());
        assertNull(next(list));

        // 排行 pulled with the server gone: the spinner stops
        server.stop();
        refresh(list, R.id.Circle_updata, lrv, () -> true);
    }

    @Test
    public void errorPagesStopTheSpinnersAndLateAnswersAreDropped() throws Exception {
        // The controller is kept so the activity can be destroyed while a request is still
        // waiting.
        ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class).setup();
        main = ctl.get();
        awaitQuiet();
        // No permits at first: the 502 server holds every request until the test releases one.
        Semaphore go = new Semaphore(0);
        HttpServer proxy = badGateway(go);
        try {
            main.findViewById(R.id.main_tab_shuyou).performClick();
            ShadowLooper.idleMainLooper();
            // an error page instead of the feed or the messages stops the spinner, as a failure does
            go.release(2);
            refresh(main, R.id.Circle_updata, (RecyclerView) main.findViewById(R.id.Circle_recycler), () -> true);
            go.release(2);
            QuanMsglistActivity q = Robolectric.buildActivity(QuanMsglistActivity.class).setup().get();
            refresh(q, R.id.Qm_swiperefreshlayout, (RecyclerView) q.findViewById(R.id.Qm_recyclerView), () -> true);
            // the user goes back before the next answer comes
            SwipeRefreshLayout swipe = main.findViewById(R.id.Circle_updata);
            // Starts a refresh whose answer is still held, then destroys the activity before
            // releasing it, so the 502 page arrives for a screen that is gone.
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
            ctl.pause().stop().destroy();
            go.release();
            awaitNoCrash();
        } finally {
            // Frees any handler still waiting so the server can stop at once; stop(0) waits for no
            // exchange to finish.
            go.release(100);
            proxy.stop(0);
        }
    }

    // 2. likes

    @Test
    public void likeFromListAndDetail() throws Exception {
        JsonObject amy = user("amy"), bob = user("bob");
        // Two posts on one work; the second, c2, is newer and so is row 0, while row 1 is the
        // first post.
        post(amy, "w04", "一", "pg-p0401");
        String c2 = post(amy, "w04", "二", "pg-p0401");
        signIn(bob);
        final RecyclerView rv = feed();
        await(() -> count(rv) == 2);
        // z_1 is the icon of a post the signed-in user has not liked; z_2 below is the liked one.
        assertTrue(shows(cell(rv, 1).findViewById(R.id.Circle_item_dzimg), R.drawable.z_1));
        // tapped while the list may still be settling: the row is told of it on the UI thread
        final List<Thread> told = new ArrayList<>();
        // Records the thread of every item-changed notice; the assertion below requires exactly
        // one notice, on the main thread.
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int n) {
                told.add(Thread.currentThread());
            }
        });
        cell(rv, 1).findViewById(R.id.Circle_item_dzimg).performClick();
        await(() -> "1".equals(text(cell(rv, 1), R.id.Circle_item_zan)));
        assertEquals(Collections.singletonList(Looper.getMainLooper().getThread()), told);
        assertTrue(shows(cell(rv, 1).findViewById(R.id.Circle_item_dzimg), R.drawable.z_2));

        // a second like is refused; the work's feed shows the server's word
        ShuYouListActivity list = open(ShuYouListActivity.class, new Intent(main, ShuYouListActivity.class)
                .putExtra("wid", "w04").putExtra("title", "兰亭集序"));
        final RecyclerView lrv = list.findViewById(R.id.Circle_recycler);
        await(() -> count(lrv) == 2);
        awaitQuiet();
        // The same post liked again by the same user: the server refuses, its message is shown and
        // the count stays 1.
        cell(lrv, 1).findViewById(R.id.Circle_item_dzimg).performClick();
        await(() -> "您已经赞过了".equals(toast()));
        assertEquals("1", text(cell(lrv, 1), R.id.Circle_item_zan));

        // from the detail, opened by the comment icon: the liker row and the button follow
        cell(rv, 0).findViewById(R.id.Circle_item_pinimg).performClick();
        Intent opened = next(main);
        assertEquals(c2, opened.getStringExtra("cid"));
        final ShuyouxqActivity xq = open(ShuyouxqActivity.class, opened);
        final ViewGroup likers = xq.findViewById(R.id.LinearLayout_fenlist);
        await(() -> "二".equals(text(xq, R.id.shuyouqx_info)));
        // Nobody has liked c2 yet, so the liker row is empty before the button is pressed.
        assertEquals(0, likers.getChildCount());
        xq.findViewById(R.id.shuyouqx_dianzan).performClick();
        // The signed-in user's like adds one avatar to the liker row, and the button's text turns
        // colorMain.
        await(() -> "点赞成功".equals(toast()) && likers.getChildCount() == 1);
        assertEquals(xq.getResources().getColor(R.color.colorMain),
                ((TextView) xq.findViewById(R.id.shuyouqx_dianzan)).getCurrentTextColor());

        // liking logged out: the server refuses
        PublicData.guiling();
        // Opened after signing out, so the like reaches the server without credentials and the
        // server's own message, without "！", is shown.
        ShuyouxqActivity other = detail(c2, amy);
        other.findViewById(R.id.shuyouqx_dianzan).performClick();
        await(() -> "未登录".equals(toast()));
    }

    // 3. detail and comments

    @Test
    public void detailCommentsPageAddAndDelete() throws Exception {
        JsonObject amy = user("amy"), bob = user("bob"), cat = user("cat");
        // Three pictures, so the detail grid should hold three children.
        String cid = post(amy, "w04", "三图", "pg-p0401", "pg-p0402", "pg-p0501");
        like(bob, cid);
        like(cat, cid);
        // Eleven comments by the second user, shown newest first, so "评11" is row 0 and "评1" row
        // 10.
        for (int i = 1; i <= 11; i++) {
            as(bob, "/api/circle/com_add", "cid", cid, "text", "评" + i);
        }
        final ShuyouxqActivity xq = detail(cid, amy);
        final RecyclerView crv = xq.findViewById(R.id.shuyouqx_recyclerView);
        pageTo(crv, 11);
        assertEquals("评11", text(cell(crv, 0), R.id.shuxq_item_txt));
        assertEquals("评1", text(cell(crv, 10), R.id.shuxq_item_txt));
        assertEquals("amy", text(xq, R.id.shuyouqx_name));
        assertEquals("《兰亭集序》", text(xq, R.id.zitiename));
        assertEquals("三图", text(xq, R.id.shuyouqx_info));
        assertEquals(3, ((ViewGroup) xq.findViewById(R.id.shuyouqx_ngrid_layout)).getChildCount());
        assertEquals(2, ((ViewGroup) xq.findViewById(R.id.LinearLayout_fenlist)).getChildCount());
        // The author's avatar opens the profile screen with the author's uid, nickname and
        // picture.
        xq.findViewById(R.id.shuyouqx_touimg).performClick();
        Intent profile = next(xq);
        assertEquals(GenRenShouShouActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(Arrays.asList(s(amy, "uid"), "amy", s(amy, "pic")),
                Arrays.asList(profile.getStringExtra("uid"), profile.getStringExtra("name"), profile.getStringExtra("pic")));
        xq.findViewById(R.id.zitiename).performClick();
        Intent work = next(xq);
        assertEquals(BeitieDetailActivity.class.getName(), work.getComponent().getClassName());
        assertEquals("w04", work.getStringExtra("wid"));

        // commenting: logged out only says so; an empty comment is refused; Enter sends
        xq.findViewById(R.id.shuyouqx_pinglun).performClick();
        // Signed out, the comment button only shows the app's toast and opens no input.
        assertEquals("未登录！", toast());
        signIn(cat);
        xq.findViewById(R.id.shuyouqx_pinglun).performClick();
        // Signed in, the input bar appears and the box takes focus.
        assertEquals(View.VISIBLE, xq.findViewById(R.id.jianpan_shuyouqx).getVisibility());
        final EditText box = xq.findViewById(R.id.shuyouqx_pinlunfa);
        assertTrue(box.isFocused());
        shadowOf(xq).setCurrentFocus(box); // Robolectric's getCurrentFocus does not follow the window's focus
        // Enter on an empty box is refused before any request.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        await(() -> "评论内容不能为空".equals(toast()));
        box.setText("好字");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        await(() -> "评论成功".equals(toast()) && "好字".equals(text(cell(crv, 0), R.id.shuxq_item_txt)));
        // The box is emptied after a successful comment.
        assertEquals("", box.getText().toString());

        // a long press on someone else's comment does nothing; on one's own it offers deletion
        cell(crv, 1).performLongClick();
        assertNull(ShadowDialog.getLatestDialog());
        // Row 0 is the comment just added by the signed-in user; confirming deletes it and "评11"
        // returns to the top.
        cell(crv, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        await(() -> "评11".equals(text(cell(crv, 0), R.id.shuxq_item_txt)));
        // The server's count: 11 seeded plus 1 added minus 1 deleted.
        assertEquals(11, as(null, "/api/circle/info", "cid", cid).getAsJsonObject("dat").get("com_count").getAsInt());
    }

    // 4. report, delete, silence

    @Test
    public void reportThenAdminDeletesAndSilences() throws Exception {
        // Logging in with this openid gives a user whose quanxian unlocks the extra menu entries
        // checked below.
        JsonObject amy = user("amy"), admin = user("admin-openid");
        String c1 = post(amy, "w04", "一", "pg-p0401"), c2 = post(amy, "w04", "二", "pg-p0401");
        signIn(user("bob"));
        ShuyouxqActivity xq = detail(c1, amy);
        xq.findViewById(R.id.shuyouqx_jb).performClick();
        // An ordinary user's menu has only report and cancel.
        assertEquals(Arrays.asList("举报", "取消"), labels());
        pick("举报");
        await(() -> "举报成功,谢谢您的举报".equals(toast()));

        signIn(admin);
        final ShuyouxqActivity x1 = detail(c1, amy);
        x1.findViewById(R.id.shuyouqx_jb).performClick();
        assertEquals(Arrays.asList("举报", "删除本帖", "删除本帖并拉黑该用户", "取消"), labels());
        // Cancel closes the menu without finishing the screen.
        pick("取消");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(x1.isFinishing());
        x1.findViewById(R.id.shuyouqx_jb).performClick();
        pick("删除本帖");
        await(x1::isFinishing);
        // status is read at the top level of the answer; 0 here follows the deletion.
        assertEquals(0, as(null, "/api/circle/info", "cid", c1).get("status").getAsInt());

        final ShuyouxqActivity x2 = detail(c2, amy);
        x2.findViewById(R.id.shuyouqx_jb).performClick();
        pick("删除本帖并拉黑该用户");
        // Deleting and silencing first asks for a duration; "1天" is picked.
        assertEquals(Arrays.asList("永久", "1天", "一周", "1月", "解除禁言", "取消"), labels());
        pick("1天");
        await(x2::isFinishing);
        assertEquals(0, as(null, "/api/circle/info", "cid", c2).get("status").getAsInt());
        // Uses add rather than post because a refused post has no id in dat; msg carries the
        // server's refusal.
        assertEquals("您已被禁言", s(add(amy, "w04", "三", "pg-p0401"), "msg"));
    }

    // 5. who liked

    @Test
    public void likersListPagesAndOpensProfiles() throws Exception {
        JsonObject amy = user("amy");
        String cid = post(amy, "w04", "一", "pg-p0401");
        // Eleven likers; fan10 liked last and is listed first.
        fans(cid, 11);
        final ShuyouxqActivity xq = detail(cid, amy);
        await(() -> ((ViewGroup) xq.findViewById(R.id.LinearLayout_fenlist)).getChildCount() == 11);
        // Tapping the liker row opens the full likers list.
        xq.findViewById(R.id.LinearLayout_fenlist).performClick();
        DianzanListActivity dz = open(DianzanListActivity.class, next(xq));
        final RecyclerView drv = dz.findViewById(R.id.Dz_recyclerView);
        pageTo(drv, 11);
        assertEquals("fan10", text(cell(drv, 0), R.id.gf_item_name));
        assertEquals("fan0", text(cell(drv, 10), R.id.gf_item_name));
        cell(drv, 0).performClick();
        Intent i = next(dz);
        assertEquals(GenRenShouShouActivity.class.getName(), i.getComponent().getClassName());
        // Logging in again with the same openid is expected to return the same user, to compare
        // uid and picture.
        JsonObject fan = user("fan10");
        assertEquals(Arrays.asList(s(fan, "uid"), "fan10", s(fan, "pic")),
                Arrays.asList(i.getStringExtra("uid"), i.getStringExtra("name"), i.getStringExtra("pic")));
        // The refresh reloads the list from the top; at least a first page, ten rows, must come
        // back.
        refresh(dz, R.id.Dz_swiperefreshlayout, drv, () -> count(drv) >= 10);
    }

    // 6. messages and the banner

    @Test
    public void pushRaisesBannerAndMessagesPage() throws Exception {
        JsonObject amy = user("amy"), bob = user("bob");
        String cid = post(amy, "w04", "一", "pg-p0401");
        fans(cid, 11);
        // A follow of the author by the second user adds one message besides the 11 likes.
        as(bob, "/api/follow/follow", "follow_id", s(amy, "uid"), "flag", "0");
        // The service is created directly and its onHandleIntent is called on the test thread with
        // a push payload.
        GeTuiIntentService push = Robolectric.buildService(GeTuiIntentService.class).create().get();
        Intent msg = new Intent().putExtra("payload", "{\"alert\":\"新消息\",\"dat\":{\"type\":\"1\"}}");
        feed();
        final TextView banner = main.findViewById(R.id.MsgTixing);

        // logged out the push is only counted
        push.onHandleIntent(msg);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, banner.getVisibility());
        signIn(amy);
        push.onHandleIntent(msg);
        await(() -> banner.getVisibility() == View.VISIBLE);
        // Two pushes in all, the signed-out one included, so the banner says 2.
        assertEquals("你有2条新消息", banner.getText().toString());
        banner.performClick();
        assertEquals(View.GONE, banner.getVisibility());
        // The click both hides the banner and resets the message counter.
        assertEquals(0, PublicData.jiluxiaoxishuzi);

        QuanMsglistActivity q = open(QuanMsglistActivity.class, next(main));
        final RecyclerView qrv = q.findViewById(R.id.Qm_recyclerView);
        // Twelve messages, 11 likes and 1 follow; the follow is newest and so is row 0.
        pageTo(qrv, 12);
        View follow = cell(qrv, 0), liked = cell(qrv, 1);
        assertEquals("关注了你", text(follow, R.id.detail));
        // A follow row has no post picture; a like row shows one.
        assertEquals(View.GONE, follow.findViewById(R.id.circle_pic).getVisibility());
        assertEquals("赞了你的作品", text(liked, R.id.detail));
        assertEquals(View.VISIBLE, liked.findViewById(R.id.circle_pic).getVisibility());
        follow.performClick();
        Intent i = next(q);
        assertEquals(GenRenShouShouActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(s(bob, "uid"), i.getStringExtra("uid"));
        cell(qrv, 1).performClick();
        i = next(q);
        assertEquals(ShuyouxqActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(cid, i.getStringExtra("cid"));
        // the post's avatar links to its author, not to the message's sender
        final ShuyouxqActivity xq = open(ShuyouxqActivity.class, i);
        await(() -> "amy".equals(text(xq, R.id.shuyouqx_name)));
        xq.findViewById(R.id.shuyouqx_touimg).performClick();
        assertEquals(s(amy, "uid"), next(xq).getStringExtra("uid"));

        // signed out, the messages are refused; the spinner stops all the same
        PublicData.guiling();
        // Signed out, the messages request is refused; the wait only needs the spinner to stop.
        refresh(q, R.id.Qm_swiperefreshlayout, qrv, () -> true);
    }

    // 7. composing

    @Test
    public void composePicksImagesAndWorkThenLeadsFeed() throws Exception {
        // One older post, so after the new post the feed holds exactly 2 rows.
        post(user("amy"), "w01", "旧作", "pg-p0101");
        final RecyclerView rv = feed();
        main.findViewById(R.id.circle_add).performClick();
        assertEquals("未登录！", toast());
        signIn(user("bob"));
        main.findViewById(R.id.circle_add).performClick();
        Intent i = next(main);
        ActivityController<SyqFabiaoActivity> ctl = Robolectric.buildActivity(SyqFabiaoActivity.class, i).setup();
        final SyqFabiaoActivity fa = ctl.get();
        fa.findViewById(R.id.Circle_fa_fasong).performClick();
        // With no pictures chosen the send is refused locally.
        assertEquals("图都没有，还想上传？", toast());

        // the picker is offered once storage may be written
        fa.findViewById(R.id.Circle_fa_paizhao).performClick();
        // Without storage permission the first tap asks for it with request code 1, and
        // Robolectric records the request as a started activity, consumed by next.
        assertEquals(1, shadowOf(fa).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(fa).getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        fa.findViewById(R.id.Circle_fa_paizhao).performClick();
        Intent picker = next(fa);
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        for (int k = 0; k < 2; k++) {
            // Widths 40 and 41 tell the two pictures apart.
            File f = tmp.newFile("p" + k + ".png");
            ImageIO.write(new BufferedImage(40 + k, 30, BufferedImage.TYPE_INT_RGB), "png", f);
            paths.add(f.getPath());
        }
        ctl.pause();
        shadowOf(fa).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, paths));
        ctl.resume();
        // The picker's two paths both reach the composer's grid.
        assertEquals(2, ((GridView) fa.findViewById(R.id.Circle_fa_gridview)).getAdapter().getCount());

        // the work, through search
        fa.findViewById(R.id.sstuu).performClick();
        Intent find = next(fa);
        SerchBietieActivity search = open(SerchBietieActivity.class, find);
        ((SearchView) search.findViewById(R.id.searchbt_search)).setQuery("兰亭", true);
        final ListView found = search.findViewById(R.id.searchbt_listView);
        await(() -> found.getAdapter().getCount() > 0);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        // The two activities were built separately, so the search result is delivered to the
        // composer manually.
        shadowOf(fa).receiveResult(find, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals("《兰亭集序》", text(fa, R.id.sstuu));

        ((EditText) fa.findViewById(R.id.Circle_fa_editText)).setText("临兰亭");
        fa.findViewById(R.id.Circle_fa_fasong).performClick();
        await(() -> fa.isFinishing() && "上传成功".equals(toast()));
        // The new post leads the feed once the refresh brings back both rows.
        refresh(main, R.id.Circle_updata, rv, () -> count(rv) == 2);
        View r = cell(rv, 0);
        assertEquals("临兰亭", text(r, R.id.Circle_item_info));
        assertEquals("《兰亭集序》", text(r, R.id.zitiename));
        assertEquals(2, ((ViewGroup) r.findViewById(R.id.iv_ngrid_layout)).getChildCount());
    }

    @Test
    public void composeAfterARefusedPostSendsTheNewPicksOnly() throws Exception {
        JsonObject bob = user("bob"), admin = user("admin-openid");
        // Silences the second user with type 1; type -1 further down lifts it.
        as(admin, "/api/user/slient", "slientUid", s(bob, "uid"), "type", "1");
        signIn(bob);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<SyqFabiaoActivity> ctl = Robolectric.buildActivity(SyqFabiaoActivity.class,
                new Intent().putExtra("wid", "").putExtra("title", "")).setup();
        final SyqFabiaoActivity fa = ctl.get();
        // the threads the returned ids are kept on
        final List<Thread> kept = Collections.synchronizedList(new ArrayList<>());
        // Replaces the composer's public list of uploaded ids so that every add records its
        // thread.
        fa.uploadArr = new ArrayList<String>() {
            @Override
            public boolean add(String id) {
                kept.add(Thread.currentThread());
                return super.add(id);
            }
        };
        final View send = fa.findViewById(R.id.Circle_fa_fasong);
        // silenced, bob's two pictures upload but the post is refused; send is off until then
        choose(ctl, 40, 41);
        // Send is turned off while the upload and post run, and on again once the refusal arrives.
        send.performClick();
        assertFalse(send.isEnabled());
        await(() -> "您已被禁言".equals(toast()) && send.isEnabled());

        // lifted, bob picks again: only the new picture is uploaded and posted
        as(admin, "/api/user/slient", "slientUid", s(bob, "uid"), "type", "-1");
        // Picked after the refusal: one picture of width 42, which alone should be uploaded and
        // posted.
        choose(ctl, 42);
        send.performClick();
        await(() -> fa.isFinishing() && "上传成功".equals(toast()));
        // Three adds in all, two from the refused attempt and one from the second, each on the
        // main thread.
        assertEquals(Collections.nCopies(3, Looper.getMainLooper().getThread()), kept);
        // Read without credentials; the newest post comes first and must carry one picture.
        JsonArray pics = as(null, "/api/circle/list").getAsJsonArray("dat").get(0).getAsJsonObject().getAsJsonArray("pic_list");
        assertEquals(1, pics.size());
        URL pic = new URL("http://127.0.0.1:" + server.port() + "/api/file/get?fid=" + pics.get(0).getAsString());
        // The stored picture is read back: width 42 shows the new pick was posted, not one of the
        // earlier 40 and 41.
        assertEquals(42, ImageIO.read(pic).getWidth());
    }

    // 8. pictures full screen

    @Test
    public void picturesOpenFullScreenFromSingleAndGrid() throws Exception {
        JsonObject amy = user("amy");
        // The three-picture post is older, so the one-picture post is row 0 and the grid post row
        // 1.
        post(amy, "w04", "三图", "pg-p0401", "pg-p0402", "pg-p0501");
        post(amy, "w04", "一图", "pg-p0401");
        final RecyclerView rv = feed();
        await(() -> count(rv) == 2);
        // A single picture is shown in its own view with the grid hidden, and opens full screen at
        // 1/1.
        assertEquals(View.GONE, cell(rv, 0).findViewById(R.id.iv_ngrid_layout).getVisibility());
        cell(rv, 0).findViewById(R.id.dange).performClick();
        PicChakanActivity one = open(PicChakanActivity.class, next(main));
        assertEquals(Arrays.asList("pg-p0401"), one.getIntent().getStringArrayListExtra("fids"));
        assertEquals("1/1", text(one, R.id.pic_chakan_index));

        assertEquals(View.GONE, cell(rv, 1).findViewById(R.id.dange).getVisibility());
        ((ViewGroup) cell(rv, 1).findViewById(R.id.iv_ngrid_layout)).getChildAt(1).performClick();
        PicChakanActivity grid = open(PicChakanActivity.class, next(main));
        assertEquals(Arrays.asList("pg-p0401", "pg-p0402", "pg-p0501"), grid.getIntent().getStringArrayListExtra("fids"));
        assertEquals("2/3", text(grid, R.id.pic_chakan_index));
    }
}
