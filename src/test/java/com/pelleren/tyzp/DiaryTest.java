/*
 * Drives the diary screens under Robolectric through the static TestSupport helpers, checking both
 * what each screen shows and the rows left in the stored Diary and Type tables. Each test starts
 * after a second account has saved one entry and the tested account has signed in, so the Diary
 * table begins with one foreign row and the tested account's own rows start at index 1. Tests
 * write entries on the publish screen and start list screens anew to read them. They follow the
 * started intents into the read, edit and share screens. One test calls cutOff on named data files
 * in turn and expects each screen to show a failure toast and keep running.
 */
package com.pelleren.tyzp;

import static com.pelleren.tyzp.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.othershe.calendarview.bean.DateBean;
import com.othershe.calendarview.listener.OnSingleChooseListener;
import com.pelleren.tyzp.bean.Diary;
import com.pelleren.tyzp.ui.MainAct;
import com.pelleren.tyzp.ui.MangerTypeAct;
import com.pelleren.tyzp.ui.ModifyAct;
import com.pelleren.tyzp.ui.PubAct;
import com.pelleren.tyzp.ui.RiLiAct;
import com.pelleren.tyzp.ui.SearchAct;
import com.pelleren.tyzp.ui.UpdateDialyAct;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The diary entries, their types and the searches. */
@RunWith(RobolectricTestRunner.class)
public class DiaryTest {

    /**
     * The foreign entry written before the switch is what lets the tests show that lists, searches
     * and defaults cover only the signed-in account.
     */
    @Before
    public void setUp() {
        signIn("bob", "abc12345", "13800000002");
        write("bob 的日记");
        signIn("amy", "abc12345", "13800000001");
    }

    @Test
    public void writingNeedsContentAndSavesTheDefaults() throws Exception {
        PubAct pub = start(PubAct.class);
        click(pub, R.id.iv_ok);
        // Saving with empty content gives the prompt toast and adds no row, so the table still
        // holds only the foreign entry.
        assertEquals("请输入内容", toast());
        assertEquals(1, table("Diary").size());
        type(pub, R.id.et_content, "今天很好");
        click(pub, R.id.iv_ok);
        JsonObject diary = row("Diary", 1);
        assertEquals("amy", diary.get("account").getAsString());
        // Only the date part is compared, so a minute change between saving and this check cannot
        // fail it; the next line checks the full yyyy-MM-dd HH:mm shape.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()).substring(0, 10), diary.get("time").getAsString().substring(0, 10));
        assertTrue(diary.get("time").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // With nothing changed, the size is stored as the plain string 14, the type is the default
        // name and the status is 0; the screen finishes after a successful save.
        assertEquals("14", diary.get("txtsize").getAsString());
        assertEquals("未分类", diary.get("type").getAsString());
        assertEquals("0", diary.get("status").getAsString());
        assertTrue(pub.isFinishing());
    }

    @Test
    public void writingKeepsTheChosenTypeTimeSizeSquareBoxAndUpToThreeImages() throws Exception {
        addType("工作");
        PubAct pub = start(PubAct.class);
        type(pub, R.id.et_content, "开会");
        click(pub, R.id.ll_down);
        // The popup lists the account's types, and row 0 is the only one added; choosing it puts
        // its name in the title.
        click(list(popup().findViewById(R.id.recycler_type)).getChildAt(0));
        assertEquals("工作", text(pub.getWindow().getDecorView(), R.id.tv_title));
        click(pub, R.id.iv_time);
        pickTime(2026, 3, 5, 14, 20);
        // Moving the size slider to 4 is later stored as 16.0, a float string, unlike the
        // default's plain 14.
        click(pub, R.id.iv_size);
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seek_bar)).setProgress(4);
        // Picks of 2 and then 1 image reach the limit of three, so a further tap on the image
        // button only gives the limit toast.
        pickImages(pub, 2);
        pickImages(pub, 1);
        click(pub, R.id.iv_img);
        assertEquals("最多选3张哦", toast());
        // Ticking the square box stores status 1 instead of the default 0.
        click(pub, R.id.cb_gc);
        click(pub, R.id.iv_ok);
        JsonObject diary = row("Diary", 1);
        assertEquals("工作", diary.get("type").getAsString());
        assertEquals("2026-03-05 14:20", diary.get("time").getAsString());
        assertEquals("16.0", diary.get("txtsize").getAsString());
        assertEquals("1", diary.get("status").getAsString());
        JsonArray imgs = new JsonParser().parse(diary.get("img").getAsString()).getAsJsonArray();
        assertEquals(3, imgs.size());
        // The img column holds a JSON array of objects, and the last picked image is kept under a
        // file: URL.
        assertTrue(imgs.get(2).getAsJsonObject().get("url").getAsString().startsWith("file:"));
        // On the home list this entry's row shows both iv_sh and the image view iv; the next
        // test's plain entry leaves iv_sh gone.
        View home = list(start(MainAct.class).findViewById(R.id.recyclerView)).getChildAt(0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_sh).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv).getVisibility());
    }

    @Test
    public void homeListsOwnEntriesFiltersByTypeAndDeletesAfterAsking() throws Exception {
        MainAct main = start(MainAct.class);
        // A fresh home screen shows the empty view even though the foreign entry exists, as the
        // list holds own entries only.
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_data).getVisibility());
        addType("工作");
        write("第一篇", 2026, 3, 5, 14, 20);
        write("第二篇");
        main = start(MainAct.class);
        RecyclerView home = list(main.findViewById(R.id.recyclerView));
        assertEquals(2, count(home));
        // Row 0 is the back-dated entry, its date split into day 05 and month 2026-03, with 14:20
        // as the time.
        View first = home.getChildAt(0);
        assertEquals("05", text(first, R.id.tv_rq_day));
        assertEquals("2026-03", text(first, R.id.tv_rq_yue));
        assertEquals("14:20", text(first, R.id.tv_time));
        assertEquals("第一篇", text(first, R.id.tv_content));
        // The square box was left unticked, so iv_sh stays gone.
        assertEquals(View.GONE, first.findViewById(R.id.iv_sh).getVisibility());

        // Type filter: the no-type choice keeps both untyped entries, the added type matches none
        // so the empty view shows, and the all choice brings both back.
        click(main, R.id.ll_down);
        assertEquals("工作", text(list(popup().findViewById(R.id.recycler_type)).getChildAt(0), R.id.tv));
        click(popup().findViewById(R.id.tv_notype));
        assertEquals("未分类", text(main.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(2, count(home));
        click(main, R.id.ll_down);
        click(list(popup().findViewById(R.id.recycler_type)).getChildAt(0));
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_data).getVisibility());
        click(main, R.id.ll_down);
        click(popup().findViewById(R.id.tv_all));
        assertEquals(2, count(home));

        main = start(MainAct.class);
        home = (RecyclerView) main.findViewById(R.id.recyclerView);
        // On the home list the negative button cancels the delete prompt and the positive one
        // deletes, so 3 rows (the foreign one plus two own) become 2 and only the second entry
        // stays listed.
        longPress(home, 0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, table("Diary").size());
        longPress(home, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, table("Diary").size());
        assertEquals(1, count(home));
        assertEquals("第二篇", text(list(home).getChildAt(0), R.id.tv_content));
    }

    /**
     * Clicks the row at position and returns the intent its activity then started; the read tests
     * launch that intent themselves.
     */
    private Intent opened(View list, int position) {
        click(list(list).getChildAt(position));
        return shadowOf((Activity) list.getContext()).getNextStartedActivity();
    }

    @Test
    public void readingShowsTheEntryAndLeadsToEditAndShare() throws Exception {
        write("分享这篇");
        MainAct main = start(MainAct.class);
        Intent read = opened(main.findViewById(R.id.recyclerView), 0);
        // A home row opens the read screen with the entry as the serializable extra bean, and the
        // screen shows that bean's time unchanged.
        assertEquals(UpdateDialyAct.class.getName(), read.getComponent().getClassName());
        UpdateDialyAct act = start(UpdateDialyAct.class, read);
        TextView content = act.findViewById(R.id.et_content);
        assertEquals("分享这篇", content.getText().toString());
        assertEquals(((Diary) read.getSerializableExtra("bean")).time, text(act.getWindow().getDecorView(), R.id.tv_time));
        // The edit button passes the same bean on to the edit screen.
        click(act, R.id.iv_up);
        Intent edit = shadowOf(act).getNextStartedActivity();
        assertEquals(ModifyAct.class.getName(), edit.getComponent().getClassName());
        assertEquals("分享这篇", ((Diary) edit.getSerializableExtra("bean")).content);
        // Sharing starts a chooser, and the entry's text must appear in EXTRA_TEXT of the intent
        // it wraps.
        click(act, R.id.iv_share);
        Intent share = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("分享这篇"));
    }

    @Test
    public void readingShowsTheStoredSizeAndAllImages() throws Exception {
        PubAct pub = start(PubAct.class);
        type(pub, R.id.et_content, "有图");
        // Here the slider goes to 8, and the read screen must show the stored size.
        click(pub, R.id.iv_size);
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seek_bar)).setProgress(8);
        pickImages(pub, 2);
        click(pub, R.id.iv_ok);
        Intent read = opened(start(MainAct.class).findViewById(R.id.recyclerView), 0);
        UpdateDialyAct act = start(UpdateDialyAct.class, read);
        // The expected size is worked from the scaled density px: with px = 1, (int)(24 + 0.5) =
        // 24, integer-halved to 12, times 1 gives 12 pixels, within 0.01.
        float px = act.getResources().getDisplayMetrics().scaledDensity;
        assertEquals((int) (24 * px + 0.5f) / 2 * px, ((TextView) act.findViewById(R.id.et_content)).getTextSize(), 0.01);
        // Both picked images appear in the read screen's image list.
        assertEquals(2, count(act.findViewById(R.id.recycler_img)));
    }

    @Test
    public void editShowsTheEntryAndSavesToTheSameRow() throws Exception {
        write("原文", 2026, 3, 5, 14, 20);
        Intent read = opened(start(MainAct.class).findViewById(R.id.recyclerView), 0);
        // The edit screen is given the read intent's extras, so it receives the same bean.
        ModifyAct act = start(ModifyAct.class, new Intent(RuntimeEnvironment.getApplication(), ModifyAct.class).putExtras(read));
        View screen = act.getWindow().getDecorView();
        assertEquals("原文", text(screen, R.id.et_content));
        assertEquals("2026-03-05 14:20", text(screen, R.id.tv_time));
        assertEquals("未分类", text(screen, R.id.tv_title));
        type(act, R.id.et_content, "改过");
        click(act, R.id.iv_ok);
        assertEquals("修改成功", toast());
        // Saving updates in place: there are still two rows, and row 1 has the new content and
        // keeps its back-dated time.
        assertEquals(2, table("Diary").size());
        assertEquals("改过", row("Diary", 1).get("content").getAsString());
        assertEquals("2026-03-05 14:20", row("Diary", 1).get("time").getAsString());
    }

    @Test
    public void editingAwayEveryImageSavesTheEntryWithoutImages() throws Exception {
        PubAct pub = start(PubAct.class);
        type(pub, R.id.et_content, "有图");
        pickImages(pub, 1);
        click(pub, R.id.iv_ok);
        Intent read = opened(start(MainAct.class).findViewById(R.id.recyclerView), 0);
        ModifyAct act = start(ModifyAct.class, new Intent(RuntimeEnvironment.getApplication(), ModifyAct.class).putExtras(read));
        // Removing the only image through its iv_del button and saving stores an empty string in
        // img, not an empty JSON array.
        click(list(act.findViewById(R.id.recycler_img)).getChildAt(0).findViewById(R.id.iv_del));
        click(act, R.id.iv_ok);
        assertEquals("", row("Diary", 1).get("img").getAsString());
    }

    @Test
    public void whenTheCloudFailsTheEntryScreensSaySoAndKeepRunning() throws Exception {
        write("原文");
        Intent read = opened(start(MainAct.class).findViewById(R.id.recyclerView), 0);
        // Once the diary table's temporary file is cut off, publishing shows the add-failure toast
        // and the publish screen stays open.
        cutOff("Diary.json.tmp");
        PubAct pub = start(PubAct.class);
        type(pub, R.id.et_content, "新的");
        click(pub, R.id.iv_ok);
        assertEquals("添加失败", toast());
        assertFalse(pub.isFinishing());
        // With Type.json and files cut off, picking an image on the edit screen reports an upload
        // failure, and saving reports a modify failure.
        cutOff("Type.json");
        cutOff("files");
        ModifyAct edit = start(ModifyAct.class, new Intent(RuntimeEnvironment.getApplication(), ModifyAct.class).putExtras(read));
        pickImages(edit, 1);
        assertEquals("上传失败", toast());
        click(edit, R.id.iv_ok);
        assertEquals("修改失败", toast());
        // Once Diary.json is cut off, the home and search screens report a load failure; the
        // by-day screen only has to start without crashing.
        cutOff("Diary.json");
        start(MainAct.class);
        assertEquals("加载失败", toast());
        start(RiLiAct.class);
        SearchAct search = start(SearchAct.class);
        type(search, R.id.et_content, "原");
        click(search, R.id.iv_search);
        assertEquals("加载失败", toast());
    }

    @Test
    public void typesAreListedAddedWithANameAndDeletedAfterAsking() throws Exception {
        MangerTypeAct act = start(MangerTypeAct.class);
        // An empty name gives the prompt toast and saves nothing; a filled one saves a Type row
        // owned by the signed-in account and lists it.
        click(act, R.id.tv_add);
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.et_content).getRootView();
        click(dialog.findViewById(R.id.tv_ok));
        assertEquals("请输入", toast());
        ((TextView) dialog.findViewById(R.id.et_content)).setText("旅行");
        click(dialog.findViewById(R.id.tv_ok));
        assertEquals("amy", row("Type", 0).get("account").getAsString());
        RecyclerView types = list(act.findViewById(R.id.recycler_type));
        assertEquals("旅行", text(types.getChildAt(0), R.id.tv));
        // Unlike the diary lists, the type manager keeps the type on the positive button and
        // deletes it on the negative one.
        longPress(types, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, table("Type").size());
        longPress(types, 0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, table("Type").size());
    }

    @Test
    public void keywordSearchFindsOwnEntriesContainingTheWord() throws Exception {
        write("晴天 日记");
        write("雨天");
        SearchAct act = start(SearchAct.class);
        // An empty keyword gives a toast; the foreign entry also contains the word but is not
        // found, leaving one own match.
        click(act, R.id.iv_search);
        assertEquals("请输入关键词", toast());
        type(act, R.id.et_content, "日记");
        click(act, R.id.iv_search);
        RecyclerView found = list(act.findViewById(R.id.recyclerView));
        assertEquals(1, count(found));
        assertEquals("晴天 日记", text(found.getChildAt(0), R.id.tv_content));
        // Deleting from the results shows the empty view, and the table drops from 3 rows to 2:
        // the foreign row plus the other own entry.
        longPress(found, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, act.findViewById(R.id.no_data).getVisibility());
        assertEquals(2, table("Diary").size());
    }

    @Test
    public void byDayListsTodayFirstThenTheChosenDay() throws Exception {
        write("今天");
        write("那天", 2026, 3, 5, 14, 20);
        RiLiAct act = start(RiLiAct.class);
        RecyclerView day = list(act.findViewById(R.id.recyclerView));
        // The by-day screen opens on today, so only the entry written now is listed, not the
        // back-dated one.
        assertEquals(1, count(day));
        assertEquals("今天", text(day.getChildAt(0), R.id.tv_content));
        longPress(day, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list(day).getChildCount());
        // The calendar keeps its choose listener in a private field, so it is read by reflection
        // and called directly with a null view and a bean for 2026-03-05, in place of a tap on
        // that day.
        Field listener = act.findViewById(R.id.calendar).getClass().getDeclaredField("mSingleChooseListener");
        listener.setAccessible(true);
        DateBean bean = new DateBean();
        bean.setSolar(2026, 3, 5);
        ((OnSingleChooseListener) listener.get(act.findViewById(R.id.calendar))).onSingleChoose(null, bean);
        // After idle runs the pending work, the title shows the day zero-padded as 2026-03-05 and
        // the list holds only that day's entry.
        idle();
        assertEquals("2026-03-05", text(act.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(1, count(day));
        assertEquals("那天", text(list(day).getChildAt(0), R.id.tv_content));
        // Deleting from a day list empties it too.
        longPress(day, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list(day).getChildCount());
    }

    @Test
    public void searchTabOpensTheDayAndKeywordSearches() {
        MainAct main = start(MainAct.class);
        // The second tab holds the by-day and keyword search entries, each opening its own
        // activity.
        click(main, R.id.ll_msg);
        click(main, R.id.rl_serach);
        assertEquals(RiLiAct.class, nextActivity(main));
        click(main, R.id.key_serach);
        assertEquals(SearchAct.class, nextActivity(main));
    }
}
