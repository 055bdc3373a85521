/*
 * Checks that launching with a failing notice still reaches the activation dialog. It also checks
 * the shipped script update URL, the first request, the failure toast, and that the dialog has an
 * input field and three buttons.
 */
package killer.elfin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import killer.elfin.config.GlobalConfig;

@RunWith(RobolectricTestRunner.class)
public class FreeTest {

    @Test
    public void startLoadsConfigAndShowsKeyDialogAfterFailedNotice() throws Exception {
        TestServer server = new TestServer().put("GetInfo", "0|维护中");
        AppHost.launch(server.url());

        assertTrue(AppHost.await(() -> AppHost.dialog("卡密激活") != null));
        assertEquals("http://127.0.0.1:8089/version.json", GlobalConfig.getScriptUpdateUrl());
        // The first request is GetInfo, and its data starts with 10000 and the cloud app ID,
        // elfin.
        assertTrue(server.requests.get(0).startsWith("/HttpApiGb.ashx?action=GetInfo&data=10000|elfin"));
        assertTrue(AppHost.toasts().contains("公告获取失败！"));
        View view = shadowOf(AppHost.dialog("卡密激活")).getView();
        assertNotNull(AppHost.find(view, EditText.class, null));
        // The label is passed as the assert message, so a failure names the missing button.
        for (String text : new String[]{"激活", "点我试用", "退出"}) {
            assertNotNull(text, AppHost.find(view, Button.class, text));
        }
        server.close();
    }
}
