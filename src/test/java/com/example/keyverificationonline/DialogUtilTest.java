/*
 * Robolectric tests of the notice, activation and app-update dialogs. Each test launches Free
 * through AppHost against its own TestServer, drives the dialog's views, and then checks the
 * toasts, the showing dialogs and the request targets the server recorded. Dialogs are found by
 * exact text, so the Chinese labels in these asserts must match the app's strings.
 */
package com.example.keyverificationonline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import killer.elfin.AppHost;
import killer.elfin.Free;
import killer.elfin.TestServer;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

    private final TestServer server;

    public DialogUtilTest() throws Exception {
        // The default failing notice sends tests that don't care about the notice straight to the
        // activation dialog.
        server = new TestServer().put("GetInfo", "0|维护中");
    }

    @After
    public void closeServer() throws Exception {
        server.close();
    }

    /**
     * Waits up to about ten seconds for the activation dialog, fails the test if it never shows,
     * and returns its custom view.
     */
    private View keyDialogView() throws InterruptedException {
        assertTrue(AppHost.await(() -> AppHost.dialog("卡密激活") != null));
        return shadowOf(AppHost.dialog("卡密激活")).getView();
    }

    private List<String> requests(String action) {
        // Matches on the substring "action=" plus the name within the raw target, so non-licence
        // paths are never counted.
        return server.requests.stream().filter(request -> request.contains("action=" + action)).collect(Collectors.toList());
    }

    @Test
    public void noticeShowsAndNewVersionOpensForcedUpdate() throws Exception {
        // A newer version 5 in the GetInfo reply must open an update dialog without the 暂不更新
        // button. Compare the final test, where updateDialog called with false shows that button.
        server.put("GetInfo", "1|5|0|1|" + server.url() + "/app.apk|今日公告");
        AppHost.launch(server.url());

        assertTrue(AppHost.await(() -> AppHost.dialog("今日公告") != null));
        assertTrue(AppHost.texts(AppHost.dialog("今日公告")).contains("卡密激活"));
        // The update dialog is found by its full message, so the installed version the app reports
        // here must be 4.
        List<String> update = AppHost.texts(AppHost.dialog("当前版本 4，新版本 5"));
        assertTrue(update.contains("更新"));
        assertFalse(update.contains("暂不更新"));
    }

    @Test
    public void activationRefusesBadCodesAndShowsTheServersReason() throws Exception {
        server.put("UserLogin", "2|卡密已被封禁");
        AppHost.launch(server.url());
        View view = keyDialogView();
        EditText code = AppHost.find(view, EditText.class, null);
        Button active = AppHost.find(view, Button.class, "激活");

        // A blank code and a code containing a space are both refused locally, with two distinct
        // toasts and no request; only XYZ reaches the server.
        code.setText(" ");
        active.performClick();
        code.setText("AB CD");
        active.performClick();
        assertTrue(AppHost.toasts().contains("注册码不能为空！"));
        assertTrue(AppHost.toasts().contains("注册码不存在！"));
        code.setText("XYZ");
        active.performClick();
        // The text after "2|" in the UserLogin reply is shown as a toast as it stands.
        assertTrue(AppHost.await(() -> AppHost.toasts().contains("卡密已被封禁")));
        // The trial button sends a second UserLogin whose code is "test".
        AppHost.find(view, Button.class, "点我试用").performClick();
        assertTrue(AppHost.await(() -> requests("UserLogin").size() == 2));

        // The login data is the code, 0, the ANDROID_ID that AppHost.launch set, and 10000, joined
        // by unencoded '|'.
        assertTrue(requests("UserLogin").get(0).startsWith("/HttpApiGb.ashx?action=UserLogin&data=XYZ|0|5f3a9c1e7b2d4608|10000|"));
        assertTrue(requests("UserLogin").get(1).contains("data=test|"));
    }

    @Test
    public void grantedLoginIsCheckedUntilRefused() throws Exception {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // CheckTime "0" counts as accepted: the key dialog stays closed after the periodic check.
        server.put("UserLogin", "1|ok|acc7|2027-01-01|" + now + "|0|0|ch3").put("CheckTime", "0");
        AppHost.launch(server.url());
        View view = keyDialogView();
        AppHost.find(view, EditText.class, null).setText("K123");
        AppHost.find(view, Button.class, "激活").performClick();
        assertTrue(AppHost.await(() -> AppHost.toasts().contains("到期时间：2027-01-01")));
        assertNull(AppHost.dialog("卡密激活"));

        // Advancing the main looper's clock 600 seconds must produce exactly one CheckTime, so the
        // check repeats every ten minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        assertTrue(AppHost.await(() -> requests("CheckTime").size() == 1));
        // The check sends the account from the login reply, the code the user typed and the device
        // ID, and ends with 10000 and the login reply's last field.
        assertTrue(requests("CheckTime").get(0).contains("data=acc7|K123|5f3a9c1e7b2d4608|"));
        assertTrue(requests("CheckTime").get(0).endsWith("|10000|ch3"));
        assertNull(AppHost.dialog("卡密激活"));

        // Once CheckTime answers 1, the next check shows the locked-account dialog and reopens
        // activation.
        server.put("CheckTime", "1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        assertTrue(AppHost.await(() -> AppHost.dialog("帐号被锁定") != null));
        assertNotNull(AppHost.dialog("卡密激活"));
        // After a refusal, checking stops: 1800 more seconds leave the count at 2. The sleep lets
        // any late background request arrive before counting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1800));
        Thread.sleep(300);
        assertEquals(2, requests("CheckTime").size());

        // the saved code is filled in at the next start
        AppHost.launch(server.url());
        // Finding the EditText by the text K123 proves it holds the saved code.
        assertNotNull(AppHost.find(keyDialogView(), EditText.class, "K123"));
    }

    @Test
    public void sameVersionShowsNothingAndEmptyLinkToasts() throws Exception {
        Free free = AppHost.launch(server.url());
        keyDialogView();
        // Counting the dialogs shown so far lets the last assert prove that neither call opened a
        // new one.
        int dialogs = ShadowDialog.getShownDialogs().size();

        // Version "4" equals the current one, so nothing happens even with an empty link. Version
        // "5" with an empty link only toasts.
        DialogUtil.updateDialog(free, false, "", "4");
        assertFalse(AppHost.toasts().contains("更新链接无效"));
        DialogUtil.updateDialog(free, false, "", "5");
        assertTrue(AppHost.toasts().contains("更新链接无效"));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void updateDownloadsWithProgressAndStartsTheInstaller() throws Exception {
        // A fixed seed makes the 200000 bytes repeatable; at 8192 bytes per read that is 25 reads,
        // enough for several progress steps.
        byte[] apk = new byte[200_000];
        new Random(1).nextBytes(apk);
        server.put("/app.apk", apk);
        Free free = AppHost.launch(server.url());
        keyDialogView();

        DialogUtil.updateDialog(free, false, server.url() + "/app.apk", "5");
        AlertDialog update = AppHost.dialog("当前版本 4，新版本 5");
        // Called with false, the dialog offers the 暂不更新 button.
        assertTrue(AppHost.texts(update).contains("暂不更新"));
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The installer intent starts only after the download finishes, so waiting for it waits
        // for the whole download.
        assertTrue(AppHost.await(() -> shadowOf(free).peekNextStartedActivity() != null));

        Intent install = shadowOf(free).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data is a file URI whose path must hold exactly the bytes the server sent.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // The update dialog itself must end up showing 100%.
        assertTrue(AppHost.texts(update).contains("100%"));
    }
}
