/*
 * Drives the chat features end to end under Robolectric, with the app pointed at the LcxServer
 * that AppTest starts. It covers the conversation list, paging of text messages, images from album
 * and camera, voice recording and playback, location messages, push handling and the guards on bad
 * input. Each test logs in two users through the server API and acts as "me" inside the app. It
 * plays the other side with direct form posts through login, gid, say and msgs. Results are
 * checked on screen with cell and text, and on the server, so a message must be both shown and
 * stored.
 */
package com.alvevex.lcx.IM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvevex.lcx.AppTest;
import com.alvevex.lcx.MainActivity;
import com.alvevex.lcx.Public.DeviceIdUtils;
import com.alvevex.lcx.Public.FileHelper;
import com.alvevex.lcx.Public.PicChakanActivity;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.alvevex.lcx.service.GeTuiIntentService;
import com.alvevex.lcx.wo.XiaoxiListActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** 我的聊天, the chat with its text, image, voice and location messages, and push, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTest {
    /**
     * The uid that row 8 of the 我 list passes as uid2 when it opens the 客服中心 chat.
     */
    private static final String SVC = "598ad043675f6b781112612f";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Pairs of uid at [0] and token_id at [1], one for the app's user and one for the other user.
     */
    private String[] me, b;

    @Before
    public void logIn() throws Exception {
        // PublicData is static and outlives each test, so the login and isInCHat left over from
        // the previous test are cleared first.
        PublicData.guiling();
        PublicData.isInCHat = false;
        me = login("me-openid", "小明");
        b = login("b-openid", "书友乙");
        // Only me is put into PublicData; b acts only through direct calls to the server.
        PublicData.uid = me[0];
        PublicData.token_id = me[1];
    }

    // ------------------------------------------------------------------ the other side, straight to the server

    private static String[] login(String openid, String nickname) throws IOException {
        // Returns the uid and token_id from the reply's dat; pic is sent empty.
        JsonObject d = call("/api/user/login", "type", "qq", "openid", openid, "nickname", nickname, "pic", "")
                .getAsJsonObject("dat");
        return new String[]{d.get("uid").getAsString(), d.get("token_id").getAsString()};
    }

    /**
     * Returns the _id of u's conversation with uid2, as the server answers /api/group/user for u.
     */
    private static String gid(String[] u, String uid2) throws IOException {
        return call("/api/group/user", "uid", u[0], "token_id", u[1], "uid2", uid2)
                .getAsJsonObject("dat").get("_id").getAsString();
    }

    private static void say(String[] u, String gid, String txt) throws IOException {
        // type 0 is a text message with no file, and the assert makes a rejected message fail the
        // test at once.
        assertEquals(1, call("/api/msg/add", "uid", u[0], "token_id", u[1], "gid", gid, "type", "0", "txt", txt,
                "fid", "").get("status").getAsInt());
    }

    private static JsonArray msgs(String[] u, String gid) throws IOException {
        // old=0 asks for the newest page, and callers take element 0 as the message they have just
        // sent.
        return call("/api/msg/list", "uid", u[0], "token_id", u[1], "gid", gid, "old", "0").getAsJsonArray("dat");
    }

    private static byte[] fetch(String fid) throws IOException {
        try (Response r = new OkHttpClient().newCall(new Request.Builder()
                .url(PublicData.getServerUrl() + "/api/file/get?thum=0&isUser=1&fid=" + fid).build()).execute()) {
            assertEquals(200, r.code());
            return r.body().bytes();
        }
    }

    // ------------------------------------------------------------------ screens

    private void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private static int shown(View v, int id) {
        return v.findViewById(id).getVisibility();
    }

    private static void refresh(SwipeRefreshLayout swipe) {
        swipe.setRefreshing(true);
        // Shows the spinner, then calls SwipeRefreshLayout's private listener directly, as a swipe
        // gesture would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    private static int drawn(ImageView v) {
        // The resource id the current drawable was made from, which tells which icon the view
        // shows.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static void touch(View v, int action, float y) {
        // The touch lands at x 10 and the given y; the voice tests vary only y to slide up and
        // back.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    private static MainActivity woTab() {
        // setup runs create, start and resume; then the 我 tab is clicked and the looper idled so
        // its list is built before rows are tapped.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_wo).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Taps row position (header = 0) of the 我 list. */
    private static void woRow(MainActivity main, int position) {
        ListView wo = (ListView) main.findViewById(R.id.wo_list);
        // A fresh row view is made only to pass to performItemClick; the handler receives the
        // position and id, both set to position.
        wo.performItemClick(wo.getAdapter().getView(position, null, wo), position, position);
    }

    /** The chat with u as a profile's 私信 button opens it, once its conversation is resolved. */
    private ChatActivity chatWith(String[] u, String nickname) throws Exception {
        Intent i = new Intent(app, ChatActivity.class).putExtra("uid2", u[0]).putExtra("gid", "")
                .putExtra("nickname", nickname);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, i).setup().get();
        // With gid "" the chat resolves the conversation itself, so the helper waits until its
        // private gid field is filled.
        await(() -> !ReflectionHelpers.<String>getField(chat, "gid").isEmpty());
        return chat;
    }

    private static RecyclerView list(Activity a) {
        return (RecyclerView) a.findViewById(R.id.chat_recy);
    }

    private static File picture(File f) throws IOException {
        // A blank 90 by 60 PNG, enough for the app to decode and upload.
        ImageIO.write(new BufferedImage(90, 60, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void chatListShowsConversationsAndOpensOne() throws Exception {
        String[] svc = login("service-openid", "");
        say(me, gid(me, b[0]), "在吗");
        // The service conversation gets its message after me's message to b, so it is the newest
        // and comes first in the list.
        String g = gid(svc, me[0]);
        say(svc, g, "您好");
        MainActivity main = woTab();
        // Row 1 of the 我 list opens 我的聊天.
        woRow(main, 1);
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(XiaoxiListActivity.class.getName(), i.getComponent().getClassName());
        ActivityController<XiaoxiListActivity> c = Robolectric.buildActivity(XiaoxiListActivity.class, i).setup();
        final RecyclerView rv = (RecyclerView) c.get().findViewById(R.id.xiaoxi_recy);
        // Waits for the fetch that onResume starts to fill both rows.
        await(() -> count(rv) == 2);
        // last_time of the first conversation in the server's list, to check that the time text is
        // formatted with mofatoDate.
        long last = call("/api/group/list", "uid", me[0], "token_id", me[1]).getAsJsonArray("dat").get(0)
                .getAsJsonObject().get("last_time").getAsLong();
        View r0 = cell(rv, 0);
        assertEquals("客服中心", text(r0, R.id.Group_item_name));
        assertEquals("您好", text(r0, R.id.Group_item_text));
        assertEquals(PublicData.mofatoDate(last), text(r0, R.id.Group_item_time));
        // Only the row with an unread message from the other side shows the dot; me's own message
        // to b leaves none.
        assertEquals(View.VISIBLE, shown(r0, R.id.Group_item_hongxian));
        View r1 = cell(rv, 1);
        assertEquals("书友乙", text(r1, R.id.Group_item_name));
        assertEquals("在吗", text(r1, R.id.Group_item_text));
        assertEquals(View.INVISIBLE, shown(r1, R.id.Group_item_hongxian));

        cell(rv, 0).performClick();
        Intent open = shadowOf(c.get()).getNextStartedActivity();
        // The tap passes the other participant and the conversation's id, never me.
        assertEquals(svc[0], open.getStringExtra("uid2"));
        assertEquals(g, open.getStringExtra("gid"));
        assertEquals("客服中心", open.getStringExtra("nickname"));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        await(() -> count(list(chat)) == 1);
        assertEquals("您好", text(cell(list(chat), 0), R.id.msg_txt));
        // read now: back on the list, the dot is gone
        await(() -> call("/api/group/list", "uid", me[0], "token_id", me[1]).getAsJsonArray("dat").get(0)
                .getAsJsonObject().get("unread_msg").getAsInt() == 0);
        // pause then resume runs onResume again, which is the only refetch other than a pull.
        c.pause().resume();
        await(() -> cell(rv, 0).findViewById(R.id.Group_item_hongxian).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void textChatWithServiceCentre() throws Exception {
        MainActivity main = woTab();
        // Row 8 opens the service chat with an empty gid, so the chat must create the
        // conversation.
        woRow(main, 8);
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(SVC, i.getStringExtra("uid2"));
        assertEquals("", i.getStringExtra("gid"));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, i).setup().get();
        assertEquals("客服中心", ((TextView) chat.findViewById(R.id.chat_someone)).getText().toString());
        RecyclerView rv = list(chat);
        // the conversation is made, and being empty it shows the welcome
        await(() -> count(rv) == 1);
        assertTrue(text(cell(rv, 0), R.id.msg_txt).startsWith("欢迎来到"));

        String[] svc = login("service-openid", "");
        String g = gid(svc, me[0]);
        // Twenty-one messages from the service side fill more than one page.
        for (int n = 1; n <= 21; n++) {
            say(svc, g, "第" + n + "条");
        }
        EditText in = (EditText) chat.findViewById(R.id.chat_editText);
        in.setText("你好");
        // chat_add is hidden while the field holds text, and comes back once sending clears the
        // field.
        assertEquals(View.GONE, shown(chat.getWindow().getDecorView(), R.id.chat_add));
        chat.findViewById(R.id.chat_fasong).performClick();
        // The chat keeps a page of 20 after sending: 你好, then 第21条 down to 第3条 (1 + 19). 第1条 and
        // 第2条 are left for the pull at the end.
        await(() -> count(rv) == 20 && in.getText().length() == 0);
        assertEquals("你好", text(cell(rv, 0), R.id.imsg_txt));
        assertEquals(View.VISIBLE, shown(chat.getWindow().getDecorView(), R.id.chat_add));
        assertEquals("第3条", text(cell(rv, 19), R.id.msg_txt));

        // a pushed message goes on top; the avatar of a row shown before opens that row's sender
        View shownBefore = cell(rv, 1);
        say(svc, g, "第22条");
        // The push carries the message as the server lists it, and the chat must put it at the top
        // without reloading.
        push(Robolectric.buildService(GeTuiIntentService.class).create().get(), chatPush(msgs(svc, g).get(0).getAsJsonObject()));
        assertEquals("第22条", text(cell(rv, 0), R.id.msg_txt));
        // The row view taken before the push is clicked after the rows have shifted. Every row
        // here is from the service side, so the profile it starts must carry svc's uid.
        shownBefore.findViewById(R.id.msg_touimg).performClick();
        assertEquals(svc[0], shadowOf(chat).getNextStartedActivity().getStringExtra("uid"));

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) chat.findViewById(R.id.Chat_refreshLayout);
        refresh(swipe);
        // The 20 rows, plus the pushed 第22条, plus 第2条 and 第1条 from the pull make 23.
        await(() -> count(rv) == 23 && !swipe.isRefreshing());
        View oldest = cell(rv, 22);
        assertEquals("第1条", text(oldest, R.id.msg_txt));
        // The oldest row shows a time title above the message.
        assertEquals(View.VISIBLE, shown(oldest, R.id.msg_timetitle));
    }

    @Test
    public void imageFromAlbumAndCamera() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        // External storage is mounted because the camera path needs it; harmlessMistakes covers
        // the case where it is removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ChatActivity chat = chatWith(b, "书友乙");
        RecyclerView rv = list(chat);
        chat.findViewById(R.id.chat_add).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_additems).getVisibility());

        chat.findViewById(R.id.chat_xingce).performClick();
        // getNextStartedActivityForResult also records the request code that receiveResult needs
        // to route the reply back.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        File album = picture(new File(app.getCacheDir(), "album.png"));
        // The album result is a file URI, which the app must read and upload.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
        await(() -> count(rv) == 1);
        View row = cell(rv, 0);
        assertEquals(View.VISIBLE, shown(row, R.id.imsg_img));
        row.findViewById(R.id.imsg_img).performClick();
        Intent full = shadowOf(chat).getNextStartedActivity();
        assertEquals(PicChakanActivity.class.getName(), full.getComponent().getClassName());
        List<String> fids = full.getStringArrayListExtra("fids");
        assertEquals(1, fids.size());
        // fids holds the one uploaded image's id, and the server must return a non-empty file for
        // it.
        assertTrue(fetch(fids.get(0)).length > 0);
        // Building the viewer checks that it starts from that intent without throwing.
        Robolectric.buildActivity(PicChakanActivity.class, full).setup();

        chat.findViewById(R.id.chat_zhaoxiang).performClick();
        Intent cam = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera writes the file behind the FileProvider uri
        File shot = new File(app.getExternalFilesDir(null), out.getPath().substring("/external_files/".length()));
        assertTrue(shot.exists());
        picture(shot);
        // The camera returns no data intent, so the app must read the output file it created.
        shadowOf(chat).receiveResult(cam, Activity.RESULT_OK, null);
        await(() -> count(rv) == 2);
        assertEquals(View.VISIBLE, shown(cell(rv, 0), R.id.imsg_img));
        // Element 0 is the newest message, and type 1 marks it as an image.
        assertEquals(1, msgs(me, gid(me, b[0])).get(0).getAsJsonObject().get("type").getAsInt());
    }

    @Test
    public void voiceRecordedCancelledSentAndPlayed() throws Exception {
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Every media source reports a length of 1000 ms, so a voice that is played ends one
        // second in.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ChatActivity chat = chatWith(b, "书友乙");
        RecyclerView rv = list(chat);
        chat.findViewById(R.id.chat_yuyinorjianpan).performClick();
        // Switching to voice shows the keyboard icon k and hides the text field.
        assertEquals(R.drawable.k, drawn((ImageView) chat.findViewById(R.id.chat_yuyinorjianpan)));
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.chat_editText).getVisibility());
        View hold = chat.findViewById(R.id.chat_luzhi);
        assertEquals(View.VISIBLE, hold.getVisibility());
        View overlay = chat.findViewById(R.id.luyinshow);
        TextView notice = (TextView) chat.findViewById(R.id.luyinshowtext);

        // slid up: cancelled, nothing is sent
        touch(hold, MotionEvent.ACTION_DOWN, 200);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Moving from y 200 to 50 counts as a slide up and warns that releasing will cancel; back
        // at 195 the normal hint returns.
        touch(hold, MotionEvent.ACTION_MOVE, 50);
        assertEquals("松开手指 取消发送", notice.getText().toString());
        touch(hold, MotionEvent.ACTION_MOVE, 195);
        assertEquals("手指上滑 取消发送", notice.getText().toString());
        touch(hold, MotionEvent.ACTION_MOVE, 50);
        touch(hold, MotionEvent.ACTION_UP, 50);
        // Releasing while slid up hides the overlay and sends nothing, which sent.size() being 1
        // confirms later.
        assertEquals(View.INVISIBLE, overlay.getVisibility());

        // then a plain press and release: the recording (the shadow recorder writes none) is uploaded and sent
        byte[] amr = "#!AMR\n voice".getBytes("UTF-8");
        touch(hold, MotionEvent.ACTION_DOWN, 200);
        // The file is written between press and release at the app's recording path, so the upload
        // has known bytes.
        try (FileOutputStream o = new FileOutputStream(new FileHelper(chat).createSDFile("chatt.amr"))) {
            o.write(amr);
        }
        touch(hold, MotionEvent.ACTION_UP, 200);
        await(() -> count(rv) == 1);
        JsonArray sent = msgs(me, gid(me, b[0]));
        assertEquals(1, sent.size());
        // type 2 is a voice message, and the stored file must hold exactly the bytes written
        // above.
        assertEquals(2, sent.get(0).getAsJsonObject().get("type").getAsInt());
        assertEquals(new String(amr, "UTF-8"), new String(fetch(sent.get(0).getAsJsonObject().get("fid").getAsString()), "UTF-8"));

        // rows bound again load the voice into the players they have
        int[] made = {0};
        // Counts MediaPlayer creations while row 0 is rebound three times; at most one means a row
        // reuses its player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made[0]++);
        for (int n = 0; n < 3; n++) {
            rv.getAdapter().notifyItemChanged(0);
            cell(rv, 0);
        }
        assertTrue(made[0] <= 1);
        ImageView voice = (ImageView) cell(rv, 0).findViewById(R.id.imsg_voice);
        assertEquals(View.VISIBLE, voice.getVisibility());
        // Lets the player's prepare finish before the tap.
        ShadowLooper.idleMainLooper();
        voice.performClick();
        // zt shows while playing; after two seconds, past the 1000 ms length, the icon is back to
        // yy.
        assertEquals(R.drawable.zt, drawn(voice));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(R.drawable.yy, drawn(voice));
    }

    @Test
    public void locationPickedAndSent() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A point with places nearby, so the map list fills; harmlessMistakes uses 30, 100 for a
        // point with none.
        here(39.9140, 116.4103);
        ChatActivity chat = chatWith(b, "书友乙");
        chat.findViewById(R.id.chat_ditu).performClick();
        Intent map = shadowOf(chat).getNextStartedActivityForResult().intent;
        BadudituActivity bd = Robolectric.buildActivity(BadudituActivity.class, map).setup().get();
        RecyclerView places = (RecyclerView) bd.findViewById(R.id.ditu_rec);
        // More than one entry means the place search has answered, not just the first item.
        await(() -> count(places) > 1);
        View place = cell(places, 0);
        String address = text(place, R.id.baidu_poi_address);
        place.performClick();
        assertTrue(bd.isFinishing());
        // Hands the map screen's result code and intent back to the chat, as the system would on
        // finish.
        shadowOf(chat).receiveResult(map, shadowOf(bd).getResultCode(), shadowOf(bd).getResultIntent());
        await(() -> count(list(chat)) == 1);
        View row = cell(list(chat), 0);
        assertEquals(View.VISIBLE, shown(row, R.id.imsg_fram));
        // The location row shows the frame imsg_fram, and its name text equals the address of the
        // picked place.
        assertEquals(address, text(row, R.id.imsg_bmapView_name));
    }

    private void here(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    private static void push(GeTuiIntentService gt, String payload) {
        // Calls the handler directly with payload as an extra; idling then runs whatever it posts
        // to the main thread.
        gt.onHandleIntent(new Intent().putExtra("payload", payload));
        ShadowLooper.idleMainLooper();
    }

    private static String chatPush(JsonObject msg) {
        // dat.type "2" marks a chat message that carries the message object; the tests below use
        // "0" for a notice and "1" for a circle message.
        JsonObject dat = new JsonObject();
        dat.addProperty("type", "2");
        dat.add("msg", msg);
        JsonObject p = new JsonObject();
        p.addProperty("alert", "新消息");
        p.add("dat", dat);
        return p.toString();
    }

    @Test
    public void pushBindsNotifiesAndRaisesDots() throws Exception {
        GeTuiIntentService gt = Robolectric.buildService(GeTuiIntentService.class).create().get();
        // A clientid intent stores the push id in PublicData.cid and binds it to the device on the
        // server.
        gt.onHandleIntent(new Intent().putExtra("clientid", "gt_test"));
        assertEquals("gt_test", PublicData.cid);
        String device = DeviceIdUtils.getUUID(app);
        await(() -> {
            // The server's api records are read by reflection: the wait ends when one has text
            // gt_test and target equal to the device UUID.
            for (Object r : ReflectionHelpers.<List<?>>getField(ReflectionHelpers.getField(server, "api"), "records")) {
                if ("gt_test".equals(ReflectionHelpers.getField(r, "text")) && device.equals(ReflectionHelpers.getField(r, "target"))) {
                    return true;
                }
            }
            return false;
        });

        // a notice: a notification that opens the app; a payload without "dat" is dropped
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        push(gt, "{\"alert\":\"新碑帖上线\"}");
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        push(gt, "{\"alert\":\"新碑帖上线\",\"dat\":{\"type\":\"0\"}}");
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(1, all.size());
        // a device drops it unless its channel exists
        assertNotNull(nm.getNotificationChannel(all.get(0).getChannelId()));
        assertEquals("新碑帖上线", shadowOf(all.get(0)).getContentText().toString());
        // Tapping the notification must open MainActivity.
        assertTrue(shadowOf(all.get(0).contentIntent).isActivityIntent());
        assertEquals(MainActivity.class.getName(),
                shadowOf(all.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        // a chat message: red dots on 我 and on 我的聊天
        MainActivity main = woTab();
        // No dot shows before any chat push.
        assertEquals(View.GONE, main.findViewById(R.id.main_hongdian).getVisibility());
        String[] svc = login("service-openid", "");
        String g = gid(svc, me[0]);
        say(svc, g, "在吗？");
        // A chat push with no chat open raises the main dot and the dot on row 1, 我的聊天.
        push(gt, chatPush(msgs(svc, g).get(0).getAsJsonObject()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_hongdian).getVisibility());
        ListView wo = (ListView) main.findViewById(R.id.wo_list);
        assertEquals(View.VISIBLE, shown(wo.getAdapter().getView(1, null, wo), R.id.wo_xiaohong));

        // while that chat is open it shows there, and raises no dot
        Intent open = new Intent(app, ChatActivity.class).putExtra("uid2", svc[0]).putExtra("gid", g)
                .putExtra("nickname", "客服中心");
        ActivityController<ChatActivity> first = Robolectric.buildActivity(ChatActivity.class, open).setup();
        ChatActivity chat = first.get();
        await(() -> count(list(chat)) == 1);
        say(svc, g, "看到了吗");
        push(gt, chatPush(msgs(svc, g).get(0).getAsJsonObject()));
        // With the chat open, the push is added at the top and isSHowHongDian stays false.
        assertEquals(2, count(list(chat)));
        assertEquals("看到了吗", text(cell(list(chat), 0), R.id.msg_txt));
        assertFalse(PublicData.isSHowHongDian);
        // one of another conversation stays out of it
        String gb = gid(b, me[0]);
        say(b, gb, "你好");
        push(gt, chatPush(msgs(b, gb).get(0).getAsJsonObject()));
        // b's message belongs to another conversation, so the open chat keeps 2 rows.
        assertEquals(2, count(list(chat)));
        // with a second chat in front, a message of the first goes to the first's list
        first.pause();
        // first is only paused, so it should still take its own conversation's messages while
        // second is in front.
        ChatActivity second = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra("uid2", b[0]).putExtra("gid", gb).putExtra("nickname", "书友乙")).setup().get();
        await(() -> count(list(second)) == 1);
        say(svc, g, "还在吗");
        push(gt, chatPush(msgs(svc, g).get(0).getAsJsonObject()));
        // The paused first chat gains the row; the second chat stays at 1.
        assertEquals(3, count(list(chat)));
        assertEquals(1, count(list(second)));
        // once closed, it takes none
        first.stop().destroy();
        say(svc, g, "走了吗");
        push(gt, chatPush(msgs(svc, g).get(0).getAsJsonObject()));
        // Once destroyed, the first chat stays at 3 rows.
        assertEquals(3, count(list(chat)));

        // a circle message: the feed's banner
        main.findViewById(R.id.main_tab_shuyou).performClick();
        ShadowLooper.idleMainLooper();
        // type 1 while the 书友 tab is shown: the banner counts one new message.
        push(gt, "{\"alert\":\"书友乙赞了你\",\"dat\":{\"type\":\"1\"}}");
        TextView banner = (TextView) main.findViewById(R.id.MsgTixing);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("你有1条新消息", banner.getText().toString());
    }

    @Test
    public void harmlessMistakes() throws Exception {
        ChatActivity chat = chatWith(b, "书友乙");
        View root = chat.getWindow().getDecorView();
        // an empty text cannot be sent: the send button shows only while there is text
        EditText in = (EditText) chat.findViewById(R.id.chat_editText);
        // The send button starts out hidden and follows the text: one character shows it, and
        // clearing the field hides it and shows chat_add.
        assertEquals(View.GONE, shown(root, R.id.chat_fasong));
        in.setText("a");
        assertEquals(View.VISIBLE, shown(root, R.id.chat_fasong));
        in.setText("");
        assertEquals(View.GONE, shown(root, R.id.chat_fasong));
        assertEquals(View.VISIBLE, shown(root, R.id.chat_add));

        // without the permission the album, the map and the voice button ask for it instead
        chat.findViewById(R.id.chat_xingce).performClick();
        // Without the storage permission the album button asks with request code 1 instead of
        // opening the picker.
        assertEquals(1, shadowOf(chat).getLastRequestedPermission().requestCode);
        chat.findViewById(R.id.chat_ditu).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(chat).getLastRequestedPermission().requestedPermissions[0]);
        chat.findViewById(R.id.chat_yuyinorjianpan).performClick();
        touch(chat.findViewById(R.id.chat_luzhi), MotionEvent.ACTION_DOWN, 100);
        // Pressing the voice button without RECORD_AUDIO asks with code 291 and shows no overlay.
        assertEquals(291, shadowOf(chat).getLastRequestedPermission().requestCode);
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.luyinshow).getVisibility());
        // Every activity started so far must be a permission request; none is a picker, a map or a
        // camera.
        for (Intent i; (i = shadowOf(chat).getNextStartedActivity()) != null; ) {
            assertTrue(i.getAction().endsWith("REQUEST_PERMISSIONS"));
        }

        // the camera with no storage mounted
        grant(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        chat.findViewById(R.id.chat_zhaoxiang).performClick();
        // With storage removed the camera button shows a toast and starts nothing.
        assertEquals("请确认已经插入SD卡", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(chat).getNextStartedActivity());

        // nowhere near a place
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A point with no place nearby, so the map screen shows 无位置信息.
        here(30.0, 100.0);
        Robolectric.buildActivity(BadudituActivity.class).setup();
        await(() -> "无位置信息".equals(ShadowToast.getTextOfLatestToast()));

        // 服务中心 when not logged in
        PublicData.guiling();
        MainActivity main = woTab();
        woRow(main, 8);
        // When logged out, row 8 shows 未登录！ and starts nothing.
        assertEquals("未登录！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
