package com.pelleren.tyzp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/**
 * Shared steps of the tests: run the main looper, click, wait for the next screen.
 */
public class TestSupport {

    /** Runs what is due on the main looper, e.g. the cloud's callbacks. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks and lets the click's work and callbacks run. */
    public static void click(View view) {
        view.performClick();
        idle();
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
