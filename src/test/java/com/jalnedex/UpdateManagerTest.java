/*
 * Tests the update flow through AppHandler.isClientUpdate and through UpdateManager directly, with
 * update.json and game.apk written into the server folder. The cases are: a newer version
 * downloads and installs, an equal version shows nothing, the tip dialog and a stalled download
 * are canceled, a forced-update cancel reaches the callback, and a short URL sends no request.
 */
package com.jalnedex;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.jalnedex.util.UpdateManager;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class UpdateManagerTest extends AppTestBase {
    /**
     * Bytes, including a negative one, that must reach the installer's file unchanged.
     */
    private static final byte[] APK = {'P', 'K', 3, 4, 0, -1, 42, 7};

    // 写好升级信息和新包，返回升级地址
    private String serveUpdate(int verCode, int force, int apkPort) throws Exception {
        Path root = dir.getRoot().toPath();
        Files.write(root.resolve("game.apk"), APK);
        // apkUrl may name a different port, so a test can serve the package from its own socket.
        Files.writeString(root.resolve("update.json"), "{\"verCode\":" + verCode + ",\"verName\":\"1.2.6\",\"apkUrl\":"
                + "\"http://127.0.0.1:" + apkPort + "/game.apk\",\"force\":" + force + ",\"desc\":\"修复\"}");
        return "http://127.0.0.1:" + server.getPort() + "/update.json";
    }

    private boolean installerStarted(long millis) throws Exception {
        return waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, millis);
    }

    @Test
    public void newerVersionDownloadsAndInstalls() throws Exception {
        // 97 is newer than build 96, and force 0 makes the update optional.
        AppHandler.isClientUpdate(serveUpdate(97, 0, server.getPort()));
        click(waitForDialog(5000), BUTTON_POSITIVE);
        assertTrue(installerStarted(5000));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer Intent's file URI path is the downloaded file, whose bytes must equal APK.
        assertArrayEquals(APK, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        AppHandler.isClientUpdate(serveUpdate(96, 0, server.getPort()));
        // 96 equals the build's version code, so no dialog appears within one second.
        assertNull(waitForDialog(1000));
    }

    @Test
    public void tipCancelAndDownloadCancelLeaveGameRunning() throws Exception {
        AppHandler.isClientUpdate(serveUpdate(97, 0, server.getPort()));
        AlertDialog tip = waitForDialog(5000);
        click(tip, BUTTON_NEGATIVE);
        assertFalse(tip.isShowing());

        // 新包由一个只发出前两个字节的连接提供，下载停在半途
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AppHandler.isClientUpdate(serveUpdate(97, 0, slow.getLocalPort()));
            // Waits for a new update dialog, distinct from the tip already dismissed.
            assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != tip, 5000));
            click(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_POSITIVE);
            File part = new File(activity.getExternalCacheDir(), "update.apk");
            try (Socket peer = slow.accept()) {
                // The response announces 100 bytes but sends 2, so the download loop blocks on its
                // next read. Closing the peer at the end of this block ends that read, and the
                // thread then sees the cancel.
                peer.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\nPK".getBytes("US-ASCII"));
                // The file appears as soon as the download thread opens its output stream.
                assertTrue(waitFor(part::exists, 5000));
                click(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_NEGATIVE);
            }
            // No installer starts within one second, and the partial file has been deleted.
            assertFalse(installerStarted(1000));
            assertFalse(part.exists());
        }
        // Neither cancel finishes the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void forceUpdateCancelGoesToCallback() throws Exception {
        // A one-element array so the anonymous callback can set the value.
        final boolean[] forceCanceled = {false};
        UpdateManager manager = new UpdateManager(activity, new UpdateManager.UpdateCallback() {
            @Override
            public void onTipUpdateCancel() {
            }

            @Override
            public void onForceUpdateCancel() {
                forceCanceled[0] = true;
            }

            @Override
            public void onDownloadCanceled() {
            }
        });
        manager.setUpdateChechURL(serveUpdate(97, 1, server.getPort()));
        // Calls the manager directly with this test's callback, so the forced cancel is observed
        // here.
        manager.checkUpdate();
        click(waitForDialog(5000), BUTTON_NEGATIVE);
        assertTrue(forceCanceled[0]);
    }

    @Test
    public void shortUrlMakesNoRequest() throws Exception {
        // A URL like "12345" produces no dialog and no UpdateManager log. Because a failed check
        // would log, the empty log shows no check was attempted.
        AppHandler.isClientUpdate("12345");
        assertNull(waitForDialog(1000));
        assertTrue(ShadowLog.getLogsForTag("UpdateManager").isEmpty());
    }
}
