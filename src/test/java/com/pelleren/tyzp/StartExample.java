/*
 * Runs the app's launch under Robolectric against a local mock server that answers the version
 * request with "open" 0, then waits for the welcome screen to start its next screen. It builds
 * that screen from the started intent, draws its window's decor view into an ARGB bitmap and
 * writes it as PNG. The version URL reaches the app through a system property, so the property
 * must be set before the welcome screen is built.
 */
package com.pelleren.tyzp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pelleren.tyzp.ui.WelcomAct;

import java.io.FileOutputStream;
import java.net.InetAddress;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts the app as the launcher does (README, "Start the app"), prints the screen it
 * reaches and saves it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":{\"open\":0}}"));
        // Port 0 lets the system pick a free port, and server.url reads that port, so the server
        // must be started first.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("tyzp.version.url", server.url("/majia/version/getVersionByKey").toString());
        Activity welcome = Robolectric.buildActivity(WelcomAct.class).setup().get();
        // Gives null if nothing was started within 200 polling rounds, and then getComponent on
        // the next line throws a NullPointerException.
        Intent next = TestSupport.waitForNextActivity(welcome);
        Activity reached = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        TestSupport.idle();
        System.out.println("Reached " + reached.getClass().getName());
        View screen = reached.getWindow().getDecorView();
        // A decor view with zero width or height would make createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
        server.shutdown();
    }
}
