/*
 * Test-side helpers shared by every Robolectric test and Start. launch fixes the device ID and
 * server URL before the activity is built. The query methods read Robolectric's shadows rather
 * than the app's state. Dialog queries handle AlertDialogs only and match text exactly, so tests
 * look things up by a full title, message, view text or button label.
 */
package killer.elfin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.keyverificationonline.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for the start and the tests: launches Free as Android would, and reads what the screen shows.
 */
public class AppHost {

    /** Gives the device its ANDROID_ID, points the licence server at serverUrl and launches Free. */
    public static Free launch(String serverUrl) {
        // This value is the device ID the tests expect to find inside request data.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c1e7b2d4608");
        // Must be set before the activity is built, because the first GetInfo request already goes
        // out during launch.
        Config.BASE_URL = serverUrl + "/HttpApiGb.ashx";
        // setup() drives the activity through create, start, postCreate, resume and visible, as a
        // real launch would.
        return Robolectric.buildActivity(Free.class).setup().get();
    }

    /** Runs the main looper until the condition holds, ten seconds at most. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds with 50 ms sleeps make about ten seconds. Idling the main looper before each
        // check runs anything posted there, such as toasts and dialogs shown after background
        // work. It returns false rather than throwing, so callers wrap it in assertTrue.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The newest showing dialog that shows the text, or null. */
    public static AlertDialog dialog(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searching from the end returns the newest match, and dismissed dialogs are skipped.
        // Every showing dialog checked must be an AlertDialog, or the cast throws.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && texts((AlertDialog) dialogs.get(i)).contains(text)) {
                return (AlertDialog) dialogs.get(i);
            }
        }
        return null;
    }

    /** The title, message, texts and visible buttons of a dialog. */
    public static List<String> texts(AlertDialog dialog) {
        List<String> texts = new ArrayList<>();
        // Empty or missing titles and messages are left out.
        for (CharSequence text : new CharSequence[]{shadowOf(dialog).getTitle(), shadowOf(dialog).getMessage()}) {
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        // This is the custom view passed to setView, if any.
        if (shadowOf(dialog).getView() != null) {
            collect(shadowOf(dialog).getView(), texts);
        }
        // Only the positive and negative buttons are listed, and buttons that aren't visible are
        // left out.
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                texts.add(button.getText().toString());
            }
        }
        return texts;
    }

    /**
     * EditText is tested first because it is also a TextView. Its content is listed in brackets,
     * as "[]" when empty, so input can't be mistaken for a label. Other TextViews, including
     * Buttons, count only when non-empty.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof EditText) {
            texts.add("[" + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first view of the type below root showing the text (any text when null). */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        // The search is depth-first and checks the root first. When text is given, the type must
        // be a TextView or a subclass, or the cast throws.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every toast shown so far, in order. */
    public static List<String> toasts() {
        List<String> toasts = new ArrayList<>();
        // Reads the text Robolectric recorded for each toast from its shadow's text field. The
        // list covers the whole test so far, not just recent toasts.
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            toasts.add(ReflectionHelpers.getField(shadowOf(toast), "text"));
        }
        return toasts;
    }
}
