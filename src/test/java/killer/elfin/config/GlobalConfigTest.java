/*
 * Checks the values GlobalConfig reads from the shipped config after a launch, then checks that
 * saved preferences take priority. A blank saved app ID falls back to the shipped one. The device
 * name falls back to Build.MODEL, and to the manufacturer and product when the model is empty.
 */
package killer.elfin.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import killer.elfin.AppHost;
import killer.elfin.Free;
import killer.elfin.TestServer;

@RunWith(RobolectricTestRunner.class)
public class GlobalConfigTest {

    @Test
    public void shippedConfigIsReadAndSavedValuesComeFirst() throws Exception {
        TestServer server = new TestServer().put("GetInfo", "0|维护中");
        AppHost.launch(server.url());
        // The server is closed right after launch, because the config getters asserted below need
        // no network.
        server.close();

        assertEquals(1, GlobalConfig.getScriptVersion());
        assertEquals("elfin", GlobalConfig.getCloudAppId());
        assertEquals("127.0.0.1", GlobalConfig.getCloudHost());
        assertTrue(GlobalConfig.isRunScriptUpdate());
        assertFalse(GlobalConfig.isStopScriptUpdate());
        // With no saved device name, the model is used.
        assertEquals(Build.MODEL, GlobalConfig.getDeviceName());

        // commit() writes synchronously, so the getters on the next lines already see the new
        // values.
        Free.getSharedPreferences().edit().putLong("scriptVersion", 7).putString("cloudAppId", " ")
                .putString("cloudDeviceName", "手机A").commit();
        assertEquals(7, GlobalConfig.getScriptVersion());
        assertEquals("elfin", GlobalConfig.getCloudAppId());
        assertEquals("手机A", GlobalConfig.getDeviceName());

        Free.getSharedPreferences().edit().putString("cloudAppId", "app9").remove("cloudDeviceName").commit();
        // An empty model with no saved name gives the manufacturer and the product joined by one
        // space.
        ShadowBuild.setModel("");
        assertEquals("app9", GlobalConfig.getCloudAppId());
        assertEquals(Build.MANUFACTURER + " " + Build.PRODUCT, GlobalConfig.getDeviceName());
    }
}
