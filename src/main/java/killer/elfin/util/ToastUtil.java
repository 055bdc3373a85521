/*
 * Posts the toast to the main looper, so it can be called from any thread. It needs Free's static
 * context, so Free must already have been created. Example: ms 2000 gives a short toast and 2001 a
 * long one.
 */
package killer.elfin.util;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import killer.elfin.Free;

public class ToastUtil {

    /**
     * 在主线程显示提示，位置为距左上角 (x, y)，ms 超过 2000 时显示长提示
     */
    public static void toast(String msg, int ms, int x, int y) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Toast toast = Toast.makeText(Free.getContext(), msg, ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.START, x, y);
            toast.show();
        });
    }
}
