/*
 * Launches Free against the plain LicenceServer, which refuses everything. Because the await
 * condition is never true, it idles the main looper the full ten seconds. It then prints each
 * showing dialog's texts joined by " | ", followed by every toast in order.
 */
package killer.elfin;

import android.app.AlertDialog;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import licenceserver.LicenceServer;

/**
 * The start (see README): the licence server's stand-in on 127.0.0.1, then Free launched as Android would;
 * prints what the screen shows after a few seconds. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, which url() reports.
        LicenceServer server = new LicenceServer(0);
        AppHost.launch(server.url());
        AppHost.await(() -> false);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("[dialog] " + String.join(" | ", AppHost.texts((AlertDialog) dialog)));
            }
        }
        for (String toast : AppHost.toasts()) {
            System.out.println("[toast] " + toast);
        }
        server.close();
    }
}
