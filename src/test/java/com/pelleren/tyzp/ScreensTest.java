/*
 * Checks the two main activities and the screens reached from them under Robolectric, using the
 * static TestSupport helpers to sign in, write entries, read stored rows and cut off data files.
 * Each test begins after a second account has written two entries dated in January and February
 * 2026 and the tested account has signed in. publishAll sets every stored entry's status to 2, and
 * only entries with that status appear in the square. The square, author page and report tests
 * call it after writing and then start a new MainAct before reading the lists. Other tests cover
 * tab switching, row reuse in the lists, cloud failures and the settings page.
 */
package com.pelleren.tyzp;

import static com.pelleren.tyzp.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.github.mikephil.charting.charts.PieChart;
import com.pelleren.tyzp.bean.Diary;
import com.pelleren.tyzp.jz.fragment.MenuFirstFragment;
import com.pelleren.tyzp.jz.fragment.MenuTypeFragment;
import com.pelleren.tyzp.ui.AboutAct;
import com.pelleren.tyzp.ui.GuangChangFrag;
import com.pelleren.tyzp.ui.HomeFrag;
import com.pelleren.tyzp.ui.MainAct;
import com.pelleren.tyzp.ui.MineFrag;
import com.pelleren.tyzp.ui.PersonListAct;
import com.pelleren.tyzp.ui.PubAct;
import com.pelleren.tyzp.ui.SearchAct;
import com.pelleren.tyzp.ui.SettingAct;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Both main screens, the square, settings, web page, report. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The two foreign entries give the square and the author page someone else's content with
     * fixed times.
     */
    @Before
    public void setUp() {
        signIn("bob", "abc12345", "13800000002");
        write("bob 的旧日记", 2026, 1, 2, 8, 0);
        write("bob 的新日记", 2026, 2, 3, 9, 0);
        signIn("amy", "abc12345", "13800000001");
    }

    /** The cloud's operator lets every entry into the square. */
    private void publishAll() {
        // Queries every Diary row, sets status to 2 on each and saves it, ignoring the update
        // result.
        new BmobQuery<Diary>().findObjects(new FindListener<Diary>() {
            @Override
            public void done(List<Diary> list, BmobException e) {
                for (Diary diary : list) {
                    diary.status = "2";
                    diary.update(new UpdateListener() {
                        @Override
                        public void done(BmobException e) {
                        }
                    });
                }
            }
        });
        // The first idle lets the query's callback run; the second lets the updates started inside
        // it finish before the caller reads the lists.
        idle();
        idle();
    }

    /**
     * Compares classes exactly, so a subclass of type does not count, and the fragment must also
     * be visible.
     */
    private boolean shows(MainAct main, Class<? extends Fragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == type && fragment.isVisible()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void mainActSwitchesFourTabsAndLeavesOnASecondBack() {
        MainAct main = start(MainAct.class);
        int[][] tabs = {{R.id.ll_home, R.id.tv_home}, {R.id.ll_msg, R.id.tv_jz}, {R.id.ll_gc, R.id.tv_gc}, {R.id.ll_mine, R.id.tv_mine}};
        Class<?>[] pages = {HomeFrag.class, MenuFirstFragment.class, GuangChangFrag.class, MineFrag.class};
        int selected = main.getResources().getColor(R.color.colorPrimary);
        // Tabs are clicked from last to first; after each click only the matching fragment is
        // visible and only its label has the primary color.
        for (int i = 3; i >= 0; i--) {
            click(main, tabs[i][0]);
            for (int j = 0; j < 4; j++) {
                assertEquals(i == j, shows(main, pages[j].asSubclass(Fragment.class)));
                assertEquals(i == j, ((TextView) main.findViewById(tabs[j][1])).getCurrentTextColor() == selected);
            }
        }
        // The first back key only shows the press-again toast, and a second one finishes the
        // activity.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.isFinishing());
        main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void mainActivityShowsFiveTabsAndKeepsEachFragment() {
        MainActivity main = start(MainActivity.class);
        BottomNavigationView bar = main.findViewById(R.id.bnv_bottom_activity);
        int[] items = {R.id.search, R.id.baobiao, R.id.gc, R.id.mine, R.id.home};
        Class<?>[] pages = {MenuFirstFragment.class, MenuTypeFragment.class, GuangChangFrag.class, MineFrag.class, HomeFrag.class};
        Fragment[] seen = new Fragment[5];
        // Two rounds over the five bottom items: each time only one fragment may be visible
        // (assertNull fails on a second), it must be of the item's class, and in the second round
        // it must be the same instance as in the first, so fragments are kept, not rebuilt.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 5; i++) {
                bar.setSelectedItemId(items[i]);
                idle();
                Fragment shown = null;
                for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                    if (fragment.isVisible()) {
                        assertNull(shown);
                        shown = fragment;
                    }
                }
                assertSame(pages[i], shown.getClass());
                if (round == 1) {
                    assertSame(seen[i], shown);
                }
                seen[i] = shown;
            }
        }
    }

    /** Opens the square tab and returns its list. */
    private RecyclerView feed(MainAct main) {
        click(main, R.id.ll_gc);
        // The square fragment is found by its tag guangChangFrag.
        return list(main.getSupportFragmentManager().findFragmentByTag("guangChangFrag").getView().findViewById(R.id.recyclerView));
    }

    @Test
    public void squareShowsPublicEntriesNewestFirstWithAuthorsAndToggledLikes() throws Exception {
        MainAct main = start(MainAct.class);
        click(main, R.id.ll_gc);
        View page = main.getSupportFragmentManager().findFragmentByTag("guangChangFrag").getView();
        // Before publishAll no entry has status 2, so the square shows its empty view.
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_data).getVisibility());
        write("amy 的日记", 2026, 3, 1, 7, 0);
        write("amy 的私密日记");
        publishAll();
        // This entry is written after publishAll, keeps its default status and stays out of the
        // square, leaving 4 rows: the two foreign entries and the first two own ones.
        write("未公开");
        main = start(MainAct.class);
        RecyclerView feed = feed(main);
        assertEquals(4, count(feed));
        // Newest first: the entry written now is row 0, and the foreign January entry is last at
        // row 3, with its author's nick.
        assertEquals("amy 的私密日记", text(feed.getChildAt(0), R.id.tv_content));
        assertEquals("bob 的旧日记", text(feed.getChildAt(3), R.id.tv_content));
        assertEquals("bob", text(list(feed).getChildAt(3), R.id.tv_nick));
        // Tapping the like count toggles: the first tap stores a Zan row for the signed-in account
        // and shows 1, the second removes it and shows 0. The rows are read from a fresh list call
        // after each tap.
        click(feed.getChildAt(3).findViewById(R.id.tv_zan_num));
        assertEquals("点赞成功", toast());
        assertEquals("amy", row("Zan", 0).get("account").getAsString());
        assertEquals("1", text(list(feed).getChildAt(3), R.id.tv_zan_num));
        click(list(feed).getChildAt(3).findViewById(R.id.tv_zan_num));
        assertEquals("取消成功", toast());
        assertEquals(0, table("Zan").size());
        assertEquals("0", text(list(feed).getChildAt(3), R.id.tv_zan_num));
    }

    @Test
    public void authorPageShowsTheAuthorAndOnlyTheirPublicEntries() throws Exception {
        write("amy 的日记");
        publishAll();
        MainAct main = start(MainAct.class);
        RecyclerView feed = feed(main);
        // Tapping the author area of a foreign entry opens the author page with that account in
        // the extra account.
        click(feed.getChildAt(2).findViewById(R.id.ll_user));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("bob", intent.getStringExtra("account"));
        PersonListAct person = start(PersonListAct.class, intent);
        View screen = person.getWindow().getDecorView();
        assertEquals("bob", text(screen, R.id.tv_nick));
        assertEquals("年龄：无", text(screen, R.id.tv_age));
        RecyclerView entries = list(person.findViewById(R.id.recyclerView));
        // The author page lists only that author's two public entries, and a like there updates
        // the count on its own list.
        assertEquals(2, count(entries));
        click(entries.getChildAt(0).findViewById(R.id.tv_zan_num));
        assertEquals("1", text(list(entries).getChildAt(0), R.id.tv_zan_num));
    }

    @Test
    public void aRowReusedForAnEntryWithoutImagesShowsNone() throws Exception {
        // One own entry with one image, written now, and one back-dated entry without images are
        // both made public.
        PubAct pub = start(PubAct.class);
        type(pub, R.id.et_content, "有图");
        pickImages(pub, 1);
        click(pub, R.id.iv_ok);
        write("无图", 2026, 1, 1, 0, 0);
        publishAll();
        MainAct main = start(MainAct.class);
        // Row 0 of the square and of the author page is the image entry, and each shows its one
        // image.
        assertEquals(1, count(feed(main).getChildAt(0).findViewById(R.id.recycler_img)));
        click(feed(main).getChildAt(0).findViewById(R.id.ll_user));
        PersonListAct person = start(PersonListAct.class, shadowOf(main).getNextStartedActivity());
        RecyclerView entries = list(person.findViewById(R.id.recyclerView));
        assertEquals(1, count(entries.getChildAt(0).findViewById(R.id.recycler_img)));
        SearchAct search = start(SearchAct.class);
        type(search, R.id.et_content, "有图");
        click(search, R.id.iv_search);
        // Deleting the image entry through search and reopening the square puts another entry in
        // row 0, and a row that showed images must now have no image adapter at all.
        longPress(search.findViewById(R.id.recyclerView), 0, DialogInterface.BUTTON_POSITIVE);
        click(main, R.id.ll_home);
        View row = feed(main).getChildAt(0);
        assertEquals("bob 的新日记", text(row, R.id.tv_content));
        assertNull(((RecyclerView) row.findViewById(R.id.recycler_img)).getAdapter());
        // A like on the author page refreshes its list; the no-image entry now in row 0 must
        // likewise have no adapter.
        click(list(entries).getChildAt(1).findViewById(R.id.tv_zan_num));
        row = list(entries).getChildAt(0);
        assertEquals("无图", text(row, R.id.tv_content));
        assertNull(((RecyclerView) row.findViewById(R.id.recycler_img)).getAdapter());
    }

    @Test
    public void whenTheCloudFailsTheSquareAndTheAuthorPageKeepRunning() throws Exception {
        publishAll();
        MainAct main = start(MainAct.class);
        RecyclerView feed = feed(main);
        click(feed.getChildAt(0).findViewById(R.id.ll_user));
        Intent author = shadowOf(main).getNextStartedActivity();
        // With Zan.json cut off, likes fail with a toast on both the square and the author page.
        cutOff("Zan.json");
        click(feed.getChildAt(0).findViewById(R.id.tv_zan_num));
        assertEquals("点赞失败", toast());
        PersonListAct person = start(PersonListAct.class, author);
        click(list(person.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.tv_zan_num));
        assertEquals("点赞失败", toast());
        // With User.json cut off, the author page and the square still build their lists.
        cutOff("User.json");
        list(start(PersonListAct.class, author).findViewById(R.id.recyclerView));
        click(main, R.id.ll_home);
        list(feed(main));
        // With Diary.json cut off, the author page and the home tab report a load failure.
        cutOff("Diary.json");
        start(PersonListAct.class, author);
        assertEquals("加载失败", toast());
        click(main, R.id.ll_home);
        assertEquals("加载失败", toast());
    }

    @Test
    public void settingsShowAndClearTheImageCacheAndLeadToTheirPages() throws Exception {
        // Glide keeps its instance and disk cache in statics, which an earlier test's images point
        // at that test's folders.
        for (Field kept : new Field[] {Glide.class.getDeclaredField("glide"), DiskLruCacheWrapper.class.getDeclaredField("wrapper")}) {
            kept.setAccessible(true);
            kept.set(null, null);
        }
        // A cache file of 3 * 1024 + 512 = 3584 bytes is shown as 3.5KB.
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image_manager_disk_cache");
        cache.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(cache, "img.0"))) {
            out.write(new byte[3 * 1024 + 512]);
        }
        SettingAct act = start(SettingAct.class);
        View screen = act.getWindow().getDecorView();
        assertEquals("3.5KB", text(screen, R.id.tv_size));
        click(act, R.id.ll_clear);
        // The negative button keeps the cache; the positive one shows 0KB at once.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("3.5KB", text(screen, R.id.tv_size));
        click(act, R.id.ll_clear);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0KB", text(screen, R.id.tv_size));
        // The file is checked again every 20 ms, up to 100 times (2 s), before the test asserts it
        // is gone.
        for (int i = 0; i < 100 && new File(cache, "img.0").exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(new File(cache, "img.0").exists());

        // About opens a page whose back button finishes it; share starts a chooser carrying some
        // text; the terms row opens a web screen whose container holds the WebView as its first
        // child, with the terms page as its last load; the version row shows a toast.
        click(act, R.id.ll_about);
        AboutAct about = (AboutAct) follow(act);
        click(about, R.id.iv_back);
        assertTrue(about.isFinishing());
        click(act, R.id.ll_share);
        Intent share = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertNotNull(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        click(act, R.id.ll_xieyi);
        WebAct web = (WebAct) follow(act);
        WebView page = (WebView) ((FrameLayout) web.findViewById(R.id.continer)).getChildAt(0);
        assertEquals("http://www.terms.example/index.html", shadowOf(page).getLastLoadedUrl());
        click(act, R.id.ll_banben);
        assertEquals("已经是最新版", toast());
    }

    /**
     * Publishes content on the given date at 10:00; a typeRow of -1 leaves the default type, and
     * any other value picks that row of the type popup.
     */
    private void writeOfType(String content, int typeRow, int year, int month, int day) {
        com.pelleren.tyzp.ui.PubAct pub = start(com.pelleren.tyzp.ui.PubAct.class);
        type(pub, R.id.et_content, content);
        if (typeRow >= 0) {
            click(pub, R.id.ll_down);
            click(list(popup().findViewById(R.id.recycler_type)).getChildAt(typeRow));
        }
        click(pub, R.id.iv_time);
        pickTime(year, month, day, 10, 0);
        click(pub, R.id.iv_ok);
    }

    @Test
    public void reportSumsTheMonthByTypeAndSwitchesMeasureItemAndMonth() throws Exception {
        addType("工作");
        Calendar now = Calendar.getInstance();
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        int y = now.get(Calendar.YEAR);
        int m = now.get(Calendar.MONTH) + 1;
        // This month has A and B of the added type and C untyped; last month has D, untyped.
        writeOfType("A", 0, y, m, 1);
        writeOfType("B", 0, y, m, 1);
        writeOfType("C", -1, y, m, 1);
        writeOfType("D", -1, last.get(Calendar.YEAR), last.get(Calendar.MONTH) + 1, 1);
        MainAct main = start(MainAct.class);
        click(main, R.id.ll_gc);
        publishAll();
        main = start(MainAct.class);
        RecyclerView feed = feed(main);
        // Likes A and then C by matching content, since feed positions depend on dates.
        for (int row = 0; row < 2; row++) {
            for (int i = 0; i < count(feed); i++) {
                String content = text(list(feed).getChildAt(i), R.id.tv_content);
                if (content.equals(row == 0 ? "A" : "C")) {
                    click(list(feed).getChildAt(i).findViewById(R.id.tv_zan_num));
                    break;
                }
            }
        }

        // The report tab opens on the current year and month.
        MainActivity report = start(MainActivity.class);
        ((BottomNavigationView) report.findViewById(R.id.bnv_bottom_activity)).setSelectedItemId(R.id.baobiao);
        idle();
        View page = report.findViewById(R.id.swipe);
        assertEquals(y + "年", text(page, R.id.data_year));
        assertEquals(m + "月", text(page, R.id.data_month));
        // Each row gives the measure title, this month's total, last month's total, the
        // difference, the untyped total, the leading type and its total, and the top rank's share.
        // For entries, 3 against 1 gives +2 and the added type has 2 of 3 = 66.7%; for likes, 2
        // against 0 gives +2 and 1 of 2 = 50.0%. Clicking the centre switches to the next measure.
        String[][] expected = {
                {"篇数", "3", "1", "+2", "1", "工作", "2", "66.7%"},
                {"获赞", "2", "0", "+2", "1", "工作", "1", "50.0%"}};
        for (String[] e : expected) {
            assertEquals(e[0], text(page, R.id.center_title));
            assertEquals(e[1], text(page, R.id.center_money));
            assertEquals(e[2], text(page, R.id.cash_surplus));
            assertEquals(e[3], text(page, R.id.cash_compared));
            assertEquals(e[4], text(page, R.id.other_money));
            assertEquals(e[5], text(page, R.id.title));
            assertEquals(e[6], text(page, R.id.money));
            RecyclerView ranks = list(page.findViewById(R.id.rv_list));
            assertEquals(2, count(ranks));
            assertEquals(e[7], text(ranks.getChildAt(0), R.id.tv_percent));
            assertEquals(2, ((PieChart) page.findViewById(R.id.chart)).getData().getDataSet().getEntryCount());
            click(page.findViewById(R.id.layout_center));
        }
        // The type item alternates the shown type between the two, and the other item shows the
        // untyped one with its total of 1.
        click(page.findViewById(R.id.item_type));
        assertEquals("未分类", text(page, R.id.title));
        click(page.findViewById(R.id.item_type));
        assertEquals("工作", text(page, R.id.title));
        click(page.findViewById(R.id.item_other));
        assertEquals("未分类", text(page, R.id.title));
        assertEquals("1", text(page, R.id.money));
        // Picking January 2020 through the date layout moves the report to that month, which has
        // no entries, so the per-type section is hidden.
        click(page.findViewById(R.id.layout_data));
        pickTime(2020, 1, 1, 0, 0);
        assertEquals("2020年", text(page, R.id.data_year));
        assertEquals("1月", text(page, R.id.data_month));
        assertEquals(View.GONE, page.findViewById(R.id.layout_typedata).getVisibility());
    }
}
