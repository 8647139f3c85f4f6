/*
 * Base class for the Robolectric tests. Before each test it starts the test server, routes JVM
 * HTTP traffic through it and builds AppActivity with setup(); after each test it stops the
 * server. The helpers drain the main looper and poll until a condition holds.
 */
package com.jalnedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StudioServer;

// 启动游戏服务器替身和 AppActivity；应用经 JVM 代理设置访问 Common 中的地址
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    protected AppActivity activity;
    protected StudioServer server;

    @Before
    public void startGame() throws Exception {
        // Port 0 picks a free port. The temporary folder is where tests put the files the server
        // serves.
        server = new StudioServer(0, dir.getRoot().toPath());
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Only the http.* proxy properties are set, so plain HTTP requests to any host reach this
        // server.
        System.setProperty("http.proxyPort", "" + server.getPort());
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    // 运行主线程消息，直到条件成立或超时
    protected static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        // The looper is drained and the condition checked before the deadline test, so even a zero
        // timeout runs pending messages and checks once.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // The 20 ms pause lets worker threads make progress before the looper is drained
            // again.
            Thread.sleep(20);
        }
    }

    protected static AlertDialog waitForDialog(long millis) throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, millis);
        // Returns the latest dialog even if the wait timed out, so null means no dialog was shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
