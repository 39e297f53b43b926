/*
 * Checks where WelcomAct sends the user after its version request. The request goes to a
 * MockWebServer that each test starts on a free localhost port and names through the
 * tyzp.version.url property. A test queues the server's answer, starts the welcome screen and
 * polls for the intent it starts. A run can also cut the server off, or set an app lock first, to
 * reach the other branches.
 */
package com.pelleren.tyzp;

import static com.pelleren.tyzp.TestSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.pelleren.tyzp.ui.LoginActivity;
import com.pelleren.tyzp.ui.MainAct;
import com.pelleren.tyzp.ui.SetAppPwdAct;
import com.pelleren.tyzp.ui.WelcomAct;

import java.net.InetAddress;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The launcher's version check and where it leads. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets a new server with an
     * empty queue and no recorded requests.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("tyzp.version.url", server.url("/majia/version/getVersionByKey").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * The answer is queued before the screen starts, because the screen sends its request on
     * start. The result is null if nothing starts within about 200 rounds of 25 ms.
     */
    private Intent launch(String answer) throws Exception {
        server.enqueue(new MockResponse().setBody(answer));
        return waitForNextActivity(start(WelcomAct.class));
    }

    @Test
    public void withoutAUserTheStartPostsTheVersionKeyAndOpensLogin() throws Exception {
        Intent next = launch("{\"code\":200,\"data\":{\"open\":0}}");
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // takeRequest returns the first recorded request, which here is the version request with
        // its form-encoded body.
        assertEquals("id=2", server.takeRequest().getBody().readUtf8());
    }

    @Test
    public void anAnswerThatIsNotJsonStillOpensLogin() throws Exception {
        assertEquals(LoginActivity.class.getName(), launch("<html>502</html>").getComponent().getClassName());
    }

    @Test
    public void anOpenVersionAnswerOpensItsLinkInWebAct() throws Exception {
        Intent next = launch("{\"code\":200,\"data\":{\"open\":1,\"link\":\"http://127.0.0.1/page\"}}");
        assertEquals(WebAct.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1/page", next.getStringExtra("url"));
    }

    @Test
    public void aLoggedInUserWithNoAnswerGoesToMainAct() throws Exception {
        signIn("amy", "abc12345", "13800000001");
        // With the server down, the version request cannot connect, so this covers the failure
        // path for a signed-in user.
        server.shutdown();
        Intent next = waitForNextActivity(start(WelcomAct.class));
        assertEquals(MainAct.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theAppLockSetOnItsScreenAsksForThePassword() throws Exception {
        signIn("amy", "abc12345", "13800000001");
        SetAppPwdAct lock = start(SetAppPwdAct.class);
        type(lock, R.id.et_pwd, "2468");
        click(lock, R.id.cb);
        click(lock, R.id.bt_ok);
        WelcomAct welcome = start(WelcomAct.class);
        server.enqueue(new MockResponse().setBody("{}"));
        // The lock dialog holds the flow, so no screen starts and the wait runs all 200 rounds,
        // about five seconds of sleep.
        assertEquals(null, waitForNextActivity(welcome));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText pwd = dialog.findViewById(R.id.et_content);
        click(dialog.findViewById(R.id.tv_ok));
        // An empty field only shows a toast and leaves the dialog open.
        assertEquals("请输入", toast());
        pwd.setText("1111");
        click(dialog.findViewById(R.id.tv_ok));
        assertEquals("密码不正确重新输入", toast());
        // After a wrong password, nothing has started yet.
        assertEquals(null, nextActivity(welcome));
        pwd.setText("2468");
        click(dialog.findViewById(R.id.tv_ok));
        // Only the stored password lets the dialog go on to MainAct.
        assertEquals(MainAct.class, nextActivity(welcome));
    }
}
