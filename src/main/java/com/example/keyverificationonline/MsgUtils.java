/*
 * Shows a modal dialog with the message and one confirm button that only closes it; AlertDialog
 * needs an Activity context to show.
 */
package com.example.keyverificationonline;

import android.app.AlertDialog;
import android.content.Context;

public class MsgUtils {

    public static void alert(Context context, String msg) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton("确定", null)
                .show();
    }
}
