package com.pelleren.tyzp;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelleren.tyzp.ui.LoginActivity;
import com.pelleren.tyzp.ui.MangerTypeAct;
import com.pelleren.tyzp.ui.PubAct;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared steps of the tests: start screens, type, click, read toasts, dialogs and the stored rows.
 */
public class TestSupport {

    /** Runs what is due on the main looper, e.g. the cloud's callbacks. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the screen that the activity asked for last. */
    public static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Clicks and lets the click's work and callbacks run. */
    public static void click(View view) {
        view.performClick();
        idle();
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static Class<?> nextActivity(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? Intent.class : classOf(next);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks a button (DialogInterface.BUTTON_POSITIVE / NEGATIVE) of the latest dialog. */
    public static void dialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button button = dialog instanceof android.app.AlertDialog
                ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which);
        click(button);
    }

    /** Sets the open time picker dialog to the date and time (month 1-12) and confirms. */
    public static void pickTime(int year, int month, int day, int hour, int minute) {
        ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(android.R.id.custom);
        ViewGroup column = (ViewGroup) ((ViewGroup) custom.getChildAt(0)).getChildAt(0);
        ((DatePicker) column.getChildAt(0)).updateDate(year, month - 1, day);
        ((TimePicker) column.getChildAt(1)).setHour(hour);
        ((TimePicker) column.getChildAt(1)).setMinute(minute);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /** Lays a list out so that its rows exist, and returns it. */
    public static RecyclerView list(View list) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return (RecyclerView) list;
    }

    public static int count(View list) {
        return ((RecyclerView) list).getAdapter().getItemCount();
    }

    /** Long-presses a row by touch, checks that the press opened no screen, and answers the delete dialog. */
    public static void longPress(View list, int position, int button) {
        View row = list(list).getChildAt(position);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        dialogButton(button);
    }

    /** The content view of the popup shown last. */
    public static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** A small picture file, as the image picker hands it back. */
    public static Uri photo(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Picks count pictures through the screen's image button. */
    public static void pickImages(Activity act, int count) throws IOException {
        click(act, R.id.iv_img);
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        Intent result = new Intent();
        result.setClipData(ClipData.newRawUri("", photo("a.png")));
        for (int i = 1; i < count; i++) {
            result.getClipData().addItem(new ClipData.Item(photo("p" + i + ".png")));
        }
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, result);
        idle();
    }

    /**
     * Cuts the cloud stand-in off from a path in its folder, as a lost network would:
     * "T.json" fails table T's reads and writes, "T.json.tmp" only its writes, "files" uploads.
     */
    public static void cutOff(String path) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bmob/" + path);
        file.getParentFile().mkdirs();
        file.delete();
        assertTrue(path.equals("files") ? file.createNewFile() : file.mkdir());
    }

    /** The rows the cloud stand-in keeps for a table. */
    public static JsonArray table(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bmob/" + name + ".json");
        if (!file.exists()) {
            return new JsonArray();
        }
        try (FileReader reader = new FileReader(file)) {
            return new JsonParser().parse(reader).getAsJsonArray();
        }
    }

    public static JsonObject row(String table, int index) throws IOException {
        return table(table).get(index).getAsJsonObject();
    }

    /** Registers an account and logs in with it through LoginActivity. */
    public static void signIn(String account, String pwd, String phone) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_account, account);
        type(login, R.id.et_pwd, pwd);
        type(login, R.id.et_phone, phone);
        click(login, R.id.bt_register);
        click(login, R.id.bt_Login);
        shadowOf(login).clearNextStartedActivities();
    }

    /** Adds a type through MangerTypeAct's add dialog. */
    public static void addType(String name) {
        MangerTypeAct act = start(MangerTypeAct.class);
        click(act, R.id.tv_add);
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.et_content).getRootView();
        ((TextView) dialog.findViewById(R.id.et_content)).setText(name);
        click(dialog.findViewById(R.id.tv_ok));
    }

    /** Writes an entry through PubAct with the default type and size, at a picked time if given. */
    public static void write(String content, int... time) {
        PubAct pub = start(PubAct.class);
        type(pub, R.id.et_content, content);
        if (time.length > 0) {
            click(pub, R.id.iv_time);
            pickTime(time[0], time[1], time[2], time[3], time[4]);
        }
        click(pub, R.id.iv_ok);
        shadowOf(pub).clearNextStartedActivities();
    }

    /**
     * Lets real time pass for work on other threads (the version request), moving the main
     * looper's clock along with it, until the activity starts another one.
     */
    public static Intent waitForNextActivity(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
        }
        return null;
    }
}
