/*
 * Reads the device's ANDROID_ID from the secure settings through the given context's content
 * resolver and returns it unchanged as the machine code.
 */
package com.example.keyverificationonline;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtil {

    /**
     * 机器码：设备的 ANDROID_ID，没有时返回 null
     */
    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
