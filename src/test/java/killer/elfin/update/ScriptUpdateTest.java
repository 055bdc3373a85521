/*
 * Each test launches Free, serves a version.json, and calls ScriptUpdateHelper directly with the
 * saved script version. It then checks the toasts, the files under the app's files folder, the
 * saved version and whether the engine runs. The tests cover a newer, an equal and an unreachable
 * version.
 */
package killer.elfin.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import killer.elfin.AppHost;
import killer.elfin.Free;
import killer.elfin.TestServer;
import killer.elfin.config.GlobalConfig;

@RunWith(RobolectricTestRunner.class)
public class ScriptUpdateTest {

    private TestServer server;

    @Before
    public void launch() throws Exception {
        server = new TestServer().put("GetInfo", "0|维护中");
        AppHost.launch(server.url());
    }

    @After
    public void closeServer() throws Exception {
        server.close();
    }

    private void updateTo(long version, String path) {
        // The JSON is built by hand, and its download URL points at the same test server.
        server.put("/version.json", "{\"version\":" + version + ",\"downloadUrl\":\"" + server.url() + path + "\"}");
        // After launch the saved version is the shipped 1, so version 2 or 3 counts as newer and 1
        // as equal.
        ScriptUpdateHelper.get().updateScript(server.url() + "/version.json", GlobalConfig.getScriptVersion());
    }

    @Test
    public void newerVersionIsInstalledAndTheRunningScriptRestarted() throws Exception {
        File files = Free.getContext().getFilesDir();
        // A script.atc placed at the root of the files folder must later be found, with the same
        // content, under assets/.
        FileUtils.writeStringToFile(new File(files, "script.atc"), "atc", StandardCharsets.UTF_8);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("main.lua"));
            out.write("print(2)".getBytes(StandardCharsets.UTF_8));
        }
        server.put("/script.zip", zip.toByteArray());
        // The engine is started first, so the final check shows it running again after the update.
        Free.runner.runScript();

        updateTo(2, "/script.zip");
        assertTrue(AppHost.await(() -> AppHost.toasts().contains("脚本热更成功")));
        assertTrue(AppHost.toasts().contains("检测到更新"));
        assertEquals("print(2)", FileUtils.readFileToString(new File(files, "assets/main.lua"), StandardCharsets.UTF_8));
        assertEquals("atc", FileUtils.readFileToString(new File(files, "assets/script.atc"), StandardCharsets.UTF_8));
        assertEquals(2, GlobalConfig.getScriptVersion());
        assertTrue(AppHost.await(Free.runner::isScriptStarted));
    }

    @Test
    public void equalVersionChangesNothing() throws Exception {
        updateTo(1, "/script.zip");
        // Waits for the version request, then sleeps and idles once more, so a late toast or
        // download would show up before the negative asserts.
        assertTrue(AppHost.await(() -> server.requests.contains("/version.json")));
        Thread.sleep(500);
        AppHost.await(() -> true);

        assertFalse(AppHost.toasts().contains("检测到更新"));
        // requests holds raw targets, so exact equality with the path works here.
        assertFalse(server.requests.contains("/script.zip"));
    }

    @Test
    public void failedDownloadToastsTheFailure() throws Exception {
        // A missing package makes the server answer 404. The failure toast carries "HTTP 404", and
        // the saved version stays 1.
        updateTo(3, "/missing.zip");
        assertTrue(AppHost.await(() -> AppHost.toasts().contains("脚本热更失败-HTTP 404")));
        assertEquals(1, GlobalConfig.getScriptVersion());
    }
}
