/*
 * Drives the 字典 tab, 集字 and the screens they open (edition lists, the character viewer, the phrase
 * and couplet picker, the layout screen) under Robolectric against the server behind AppTest.
 * zidianTab opens the tab, and jizi types text into 集字 and fires the keyboard's search. kantu
 * checks that a detail screen shows the character and name its intent carried. Some tests point
 * the app at a slow or failing server with held and pointAt, to check late replies, non-JSON
 * replies and screens that close before a reply arrives. One test runs OpencvFindObject on bitmaps
 * drawn by picture.
 */
package com.alvevex.lcx.zidian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.alvevex.lcx.AppTest;
import com.alvevex.lcx.MainActivity;
import com.alvevex.lcx.R;
import com.alvevex.lcx.shuqian.KanpicsActivity;
import com.alvevex.lcx.utils.LcxUtils;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.opencv.android.OpenCVLoader;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

/** The 字典 tab, 集字 and their screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ZidianTest extends AppTest {

    private static boolean chosen(ViewGroup chips, int i) {
        // A chip counts as chosen when its isSelect child is VISIBLE; i indexes the chips in the
        // scroll row.
        return chips.getChildAt(i).findViewById(R.id.isSelect).getVisibility() == View.VISIBLE;
    }

    private static void refresh(View swipe) {
        ((SwipeRefreshLayout) swipe).setRefreshing(true);
        // setRefreshing(true) only shows the spinner, so the listener is read from
        // SwipeRefreshLayout's private mListener and called directly, as a pull would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    /** Opens the detail screen with the extras a list sent and checks it shows that character. */
    private static ZidianKantuActivity kantu(Intent intent) throws Exception {
        // Fails unless the intent targets ZidianKantuActivity. It then waits until the strip has
        // at least one row, so callers can use the strip straight away.
        assertEquals(ZidianKantuActivity.class.getName(), intent.getComponent().getClassName());
        final ZidianKantuActivity k = Robolectric.buildActivity(ZidianKantuActivity.class, intent).setup().get();
        assertEquals(intent.getStringExtra("word"), text(k.getWindow().getDecorView(), R.id.kantu_word));
        assertEquals(intent.getStringExtra("name"), text(k.getWindow().getDecorView(), R.id.kantu_name));
        await(() -> count((RecyclerView) k.findViewById(R.id.kantu_list)) > 0);
        return k;
    }

    private static MainActivity zidianTab() {
        // Clicking the tab and then idling the looper lets the dictionary fragment attach before
        // callers look up its views.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_zidian).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Opens 集字 and collects txt with the keyboard's search action. */
    private static RecyclerView jizi(MainActivity main, String txt) throws Exception {
        // zd_bt_jz switches the tab to 集字. onEditorAction with IME_ACTION_SEARCH fires the edit's
        // action listener, just as the keyboard's search key would.
        main.findViewById(R.id.zd_bt_jz).performClick();
        ShadowLooper.idleMainLooper();
        EditText edit = main.findViewById(R.id.jz_edit);
        edit.setText(txt);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final RecyclerView list = main.findViewById(R.id.jz_list);
        await(() -> count(list) > 0);
        return list;
    }

    @Test
    public void dictionaryFontsSearchPagingRefresh() throws Exception {
        MainActivity main = zidianTab();
        final ViewGroup chips = main.findViewById(R.id.zidian_scroll);
        final RecyclerView grid = main.findViewById(R.id.zidian_recycle);
        // The first load must bring four chips and at least 24 rows. Scrolling to the end must
        // then bring the count to at least 48.
        await(() -> chips.getChildCount() == 4 && count(grid) >= 24);
        assertEquals(Arrays.asList("全部", "楷书", "行书", "隶书"),
                Arrays.asList(text(chips.getChildAt(0), R.id.textView3), text(chips.getChildAt(1), R.id.textView3),
                        text(chips.getChildAt(2), R.id.textView3), text(chips.getChildAt(3), R.id.textView3)));
        assertTrue(chosen(chips, 0));
        // the end of the list loads the next page
        grid.scrollToPosition(count(grid) - 1);
        await(() -> count(grid) >= 48);

        // 楷书 only, then the character 之 in it (only the first typed character counts)
        chips.getChildAt(1).performClick();
        assertTrue(chosen(chips, 1) && !chosen(chips, 0));
        // The edition names expected under 楷书; each check accepts any of them in row 0.
        final List<String> kaishu = Arrays.asList("洛神赋十三行", "九成宫醴泉铭", "皇甫诞碑", "多宝塔碑", "颜勤礼碑", "玄秘塔碑", "神策军碑");
        await(() -> kaishu.contains(text(cell(grid, 0), R.id.zidian_item_name)));
        ((SearchView) main.findViewById(R.id.zidian_search)).setQuery("之乎", true);
        await(() -> count(grid) == 5 && kaishu.contains(text(cell(grid, 0), R.id.zidian_item_name)));
        cell(grid, 0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("之", open.getStringExtra("word"));
        kantu(open);

        // nothing found: the empty hint
        ((SearchView) main.findViewById(R.id.zidian_search)).setQuery("龘", true);
        final View empty = main.findViewById(R.id.kongkongruye);
        await(() -> empty.getVisibility() == View.VISIBLE && count(grid) == 0);
        // pull to refresh with the search cleared
        ((SearchView) main.findViewById(R.id.zidian_search)).setQuery("", false);
        final View swipe = main.findViewById(R.id.zidian_swiperefreshlayout);
        refresh(swipe);
        await(() -> !((SwipeRefreshLayout) swipe).isRefreshing() && count(grid) >= 24);
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void characterDetailStripShowsTheEdition() throws Exception {
        // Edition v01 opened directly; its row 2 is 全.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), danzijiActivity.class).putExtra("wvid", "v01");
        Activity list = Robolectric.buildActivity(danzijiActivity.class, in).setup().get();
        final RecyclerView grid = list.findViewById(R.id.recyclerView);
        await(() -> count(grid) >= 24);
        cell(grid, 2).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("全", open.getStringExtra("word"));
        ZidianKantuActivity k = kantu(open);
        assertEquals("汉 · 佚名", text(k.getWindow().getDecorView(), R.id.kantu_author));
        RecyclerView strip = k.findViewById(R.id.kantu_list);
        // The strip marks the shown character, cell 2 here, with the colour rgb(215, 11, 23).
        assertEquals(Color.rgb(215, 11, 23), ((ColorDrawable) cell(strip, 2).findViewById(R.id.imageView14).getBackground()).getColor());
        // a tap on the strip shows that character
        cell(strip, 5).performClick();
        // A tap on strip cell 5 shows 完, and that cell then carries the same colour.
        assertEquals("完", text(k.getWindow().getDecorView(), R.id.kantu_word));
        assertEquals(Color.rgb(215, 11, 23), ((ColorDrawable) cell(strip, 5).findViewById(R.id.imageView14).getBackground()).getColor());
    }

    @Test
    public void editionCharactersWithPaging() throws Exception {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), danzijiActivity.class).putExtra("wvid", "v01");
        final Activity list = Robolectric.buildActivity(danzijiActivity.class, in).setup().get();
        final RecyclerView grid = list.findViewById(R.id.recyclerView);
        await(() -> count(grid) >= 24);
        assertEquals("曹全碑", text(list.getWindow().getDecorView(), R.id.title));
        grid.scrollToPosition(count(grid) - 1);
        // Reaching the end loads the rest of v01, 47 characters in all.
        await(() -> count(grid) == 47);
        // a character past the strip's first page still opens the viewer at its own page
        cell(grid, 30).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        final ZidianKantuActivity k = kantu(open);
        // The expected character is found the same way the paging does: page one (old 1) ends at
        // item 23, whose sid is the cursor for page two (old 0). Cell 30 is therefore item 30 - 24
        // = 6 of page two.
        String after = call("/api2/stick/work_stick", "wvid", "v01", "old", "1").getAsJsonArray("dat")
                .get(23).getAsJsonObject().get("sid").getAsString();
        JsonObject c = call("/api2/stick/work_stick", "wvid", "v01", "old", "0", "sid", after)
                .getAsJsonArray("dat").get(30 - 24).getAsJsonObject();
        assertEquals(c.get("word").getAsString(), open.getStringExtra("word"));
        // The viewer may not be ready at the first click, so clicking repeats until an activity is
        // queued. peek leaves it on the queue for getNextStartedActivity below.
        await(() -> {
            k.findViewById(R.id.kantu_img).performClick();
            return shadowOf(k).peekNextStartedActivity() != null;
        });
        Intent viewer = shadowOf(k).getNextStartedActivity();
        assertEquals(KanpicsActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(c.get("waid").getAsString(), viewer.getStringExtra("waid"));
        // an unknown edition leaves the screen empty
        in.putExtra("wvid", "nope");
        final Activity none = Robolectric.buildActivity(danzijiActivity.class, in).setup().get();
        final View spin = none.findViewById(R.id.swipeRefreshLayout);
        refresh(spin);
        await(() -> !((SwipeRefreshLayout) spin).isRefreshing());
        assertEquals(0, count((RecyclerView) none.findViewById(R.id.recyclerView)));
    }

    @Test
    public void jiziCollectsByWork() throws Exception {
        MainActivity main = zidianTab();
        RecyclerView list = jizi(main, "君讳全字景完");
        // The title joins author and work with a tab character.
        assertEquals("佚名\t曹全碑", text(cell(list, 0), R.id.jz_txt_title));
        final View tishi = main.findViewById(R.id.jz_tishi);
        assertEquals(View.GONE, tishi.getVisibility());
        // at most 30 characters, no line breaks
        EditText edit = main.findViewById(R.id.jz_edit);
        // 31 characters are typed; the edit keeps 30, and the counter reads "0/30".
        edit.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
        assertEquals(30, edit.length());
        assertEquals("0/30", text(main.getWindow().getDecorView(), R.id.jz_txt_wz));
        // The newline is dropped, leaving only 龘.
        edit.setText("龘\n");
        assertEquals("龘", edit.getText().toString());
        // 生成 with text nothing matches: the hint
        main.findViewById(R.id.zd_bt_shengcheng).performClick();
        await(() -> tishi.getVisibility() == View.VISIBLE);
        assertEquals(0, count(list));
    }

    @Test
    public void phrasesAndCoupletsReturnIntoJizi() throws Exception {
        MainActivity main = zidianTab();
        main.findViewById(R.id.zd_bt_jz).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.jz_bt_cyz).performClick();
        // 常用词 is started for a result, with type "1".
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("1", pick.getStringExtra("type"));
        JiZiActivity cyz = Robolectric.buildActivity(JiZiActivity.class, pick).setup().get();
        assertEquals("常用词", text(cyz.getWindow().getDecorView(), R.id.title));
        final ViewGroup chips = cyz.findViewById(R.id.zidian_scroll);
        final RecyclerView rows = cyz.findViewById(R.id.jz_recycle);
        // the first tag's 12 phrases come in two pages (plus the hidden header)
        await(() -> chips.getChildCount() == 4 && count(rows) == 13);
        assertTrue(chosen(chips, 0));
        chips.getChildAt(3).performClick();
        // Chip 3 replaces the rows with three phrases plus the header.
        await(() -> count(rows) == 4);
        assertTrue(chosen(chips, 3) && !chosen(chips, 0));
        assertEquals("海內存知己，天涯若比鄰", text(cell(rows, 2), R.id.list_beitie_item));
        cell(rows, 2).performClick();
        assertTrue(cyz.isFinishing());
        assertEquals(1, shadowOf(cyz).getResultCode());
        Intent result = shadowOf(cyz).getResultIntent();
        // The result text differs from the row shown: 內 and 鄰 come back as 内 and 邻. The result
        // code is 1.
        assertEquals("海内存知己，天涯若比邻", result.getStringExtra("result"));
        // back in 集字 the phrase is typed and searched
        shadowOf(main).receiveResult(pick, 1, result);
        assertEquals("海内存知己，天涯若比邻", ((EditText) main.findViewById(R.id.jz_edit)).getText().toString());
        final RecyclerView list = main.findViewById(R.id.jz_list);
        await(() -> count(list) > 0);

        // 楹联: one column, refreshed by pulling
        pick.putExtra("type", "2");
        JiZiActivity yl = Robolectric.buildActivity(JiZiActivity.class, pick).setup().get();
        assertEquals("楹联", text(yl.getWindow().getDecorView(), R.id.title));
        final RecyclerView yrows = yl.findViewById(R.id.jz_recycle);
        await(() -> count(yrows) == 3);
        final View swipe = yl.findViewById(R.id.swiperefreshlayout);
        refresh(swipe);
        await(() -> !((SwipeRefreshLayout) swipe).isRefreshing() && count(yrows) == 3);
    }

    @Test
    public void aLateReplyForTheTagLeftIsDropped() throws Exception {
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), JiZiActivity.class).putExtra("type", "1");
        JiZiActivity cyz = Robolectric.buildActivity(JiZiActivity.class, pick).setup().get();
        final ViewGroup chips = cyz.findViewById(R.id.zidian_scroll);
        final RecyclerView rows = cyz.findViewById(R.id.jz_recycle);
        await(() -> chips.getChildCount() == 4 && count(rows) == 13);
        awaitQuiet();
        // 名句's first page is slow to come; meanwhile the user picks 三字
        CountDownLatch gate = new CountDownLatch(1);
        // The slow server replies with the genuine t4 page taken from the usual server, but only
        // after the gate opens.
        HttpServer slow = held(200, call("/api/term/list", "tagid", "t4", "termid", "0", "old", "0").toString(), gate);
        pointAt(slow.getAddress().getPort());
        // Chip 3's request goes to the slow server. Pointing back before chip 1 sends the 三字
        // request to the usual server, which answers at once with five rows.
        chips.getChildAt(3).performClick();
        pointAt(server.port());
        chips.getChildAt(1).performClick();
        await(() -> count(rows) == 5);
        // Once the held t4 reply arrives, the rows must still be the five 三字 rows, with 天行健 at row
        // 1.
        gate.countDown();
        awaitQuiet();
        slow.stop(0);
        assertEquals(5, count(rows));
        assertEquals("天行健", text(cell(rows, 1), R.id.list_beitie_item));
    }

    @Test
    public void repliesThatAreNotJsonAreDropped() throws Exception {
        MainActivity main = zidianTab();
        awaitQuiet();
        main.findViewById(R.id.zd_bt_jz).performClick();
        ShadowLooper.idleMainLooper();
        // A gate of zero means the 502 HTML reply comes back at once.
        HttpServer bad = held(502, "<html><body>502 Bad Gateway</body></html>", new CountDownLatch(0));
        pointAt(bad.getAddress().getPort());
        // 集字's waiting dialog closes
        ((EditText) main.findViewById(R.id.jz_edit)).setText("君");
        main.findViewById(R.id.zd_bt_shengcheng).performClick();
        // The waiting dialog opened by 生成 must close even though the reply is not JSON.
        final Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        await(() -> !wait.isShowing());
        // the phrase picker's tags
        Robolectric.buildActivity(JiZiActivity.class, new Intent(main, JiZiActivity.class).putExtra("type", "1")).setup();
        awaitNoCrash();
        bad.stop(0);
    }

    @Test
    public void leavingTheDictionaryBeforeItAnswers() throws Exception {
        ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class).setup();
        awaitQuiet();
        CountDownLatch gate = new CountDownLatch(1);
        // The tab's first request is held by gate until after the activity is destroyed, then the
        // reply is released.
        HttpServer slow = held(200, "{\"status\":1,\"dat\":[]}", gate);
        pointAt(slow.getAddress().getPort());
        ctl.get().findViewById(R.id.main_tab_zidian).performClick();
        ShadowLooper.idleMainLooper();
        ctl.pause().stop().destroy();
        gate.countDown();
        awaitNoCrash();
        slow.stop(0);
    }

    /** Rows top.. of a white picture with a few coloured blocks, or with a row of dashes (line). */
    private static Bitmap picture(int w, int h, int top, boolean line) {
        int[] px = new int[w * h];
        Arrays.fill(px, Color.WHITE);
        Random r = new Random(7);
        for (int i = 0; i < (line ? 13 : 12); i++) {
            int x = line ? 20 + 20 * i : 130 + r.nextInt(120), y = line ? 150 : 130 + r.nextInt(120);
            int bw = line ? 6 : 4 + r.nextInt(10), bh = line ? 1 : 4 + r.nextInt(10);
            int c = line ? Color.BLACK : Color.rgb(r.nextInt(200), r.nextInt(200), r.nextInt(200));
            // Pixels are clipped to the picture. For picture(300, 100, 100, true) the scene rows
            // are 100..199, so the dash row y 150 lands at local rows 50 and 51.
            for (int yy = Math.max(y, top); yy <= y + bh && yy < top + h; yy++) {
                for (int xx = x; xx <= x + bw && xx < w; xx++) {
                    px[(yy - top) * w + xx] = c;
                }
            }
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void findziBoxesAnExactCutAndNotALineOfMarks() {
        // initDebug loads OpenCV's native library, which findzi needs.
        assertTrue(OpenCVLoader.initDebug());
        OpencvFindObject finder = new OpencvFindObject();
        // the scene's top left, cut exactly: a perfect match
        assertNotNull(finder.findzi(picture(300, 300, 0, false), picture(400, 400, 0, false)));
        // a band round a row of dashes: every match on one line, so no box
        assertNull(finder.findzi(picture(300, 100, 100, true), picture(400, 400, 0, true)));
    }

    @Test
    public void showWordsLaysOutAndReorders() throws Exception {
        MainActivity main = zidianTab();
        RecyclerView list = jizi(main, "君讳全字景完");
        // Result row 1 opens ShowWordsActivity with the six characters that were searched.
        cell(list, 1).performClick();
        Intent show = shadowOf(main).getNextStartedActivity();
        ShowWordsActivity words = Robolectric.buildActivity(ShowWordsActivity.class, show).setup().get();
        RelativeLayout grid = words.findViewById(R.id.jz_relative);
        // 竖排 4列 4行: six characters, the first at the top of the rightmost column (cell 70 px)
        assertEquals(6, grid.getChildCount());
        // In the 竖排 4列 4行 layout with 70 px cells, the first character sits in column 3, so its
        // left margin is 3 * 70 + 20 = 230. The second character lies one cell below it (top
        // margin 70).
        assertEquals(3 * 70 + 20, ((RelativeLayout.LayoutParams) grid.getChildAt(0).getLayoutParams()).leftMargin);
        assertEquals(70, ((RelativeLayout.LayoutParams) grid.getChildAt(1).getLayoutParams()).topMargin);

        words.findViewById(R.id.jz_bt_paixu).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        // collect finds the picker's wheels in view-tree order; all three are set to 1 before OK
        // is clicked.
        collect(picker.getWindow().getDecorView(), wheels);
        wheels.get(0).setValue(1);
        wheels.get(1).setValue(1);
        wheels.get(2).setValue(1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("横排2列2行", text(words.getWindow().getDecorView(), R.id.jz_txt_px)
                + text(words.getWindow().getDecorView(), R.id.jz_txt_lie) + text(words.getWindow().getDecorView(), R.id.jz_txt_hang));
        // 横排 2×2: four characters, the second beside the first (cell 140 px)
        assertEquals(4, grid.getChildCount());
        assertEquals(140 + 20, ((RelativeLayout.LayoutParams) grid.getChildAt(1).getLayoutParams()).leftMargin);

        // Tapping a laid-out character opens the viewer for that character, here 君.
        grid.getChildAt(0).performClick();
        Intent open = shadowOf(words).getNextStartedActivity();
        assertEquals("君", open.getStringExtra("word"));
        kantu(open);

        // with no characters kept the screen stays empty, and a layout can still be picked
        LcxUtils.getData().setJZModelData(null);
        ShowWordsActivity none = Robolectric.buildActivity(ShowWordsActivity.class, show).setup().get();
        none.findViewById(R.id.jz_bt_paixu).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((RelativeLayout) none.findViewById(R.id.jz_relative)).getChildCount());
    }

    /**
     * Depth-first walk that appends each NumberPicker in the order it appears, without looking
     * inside a NumberPicker itself.
     */
    private static void collect(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) {
            out.add((NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
