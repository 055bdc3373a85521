/*
 * Loads app settings from the bundled script.json asset into static fields and serves them through
 * static getters. The asset may be Base64-encoded or plain JSON. initConfig must run after Free
 * has a context; until then every field stays null or false. The script version, cloud app id and
 * device name getters check Free's SharedPreferences first, so values stored there override the
 * asset. The host, the update URL and the two update flags come from the asset only.
 */
package killer.elfin.config;

import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import killer.core.util.AssetsUtil;
import killer.elfin.Free;

import okio.ByteString;

/**
 * 全局配置
 */
public class GlobalConfig {

    private static String cloudAppId;
    private static String cloudHost;
    private static Long scriptVersion;
    private static String scriptUpdateUrl;
    private static boolean stopScriptUpdate = false;
    private static boolean runScriptUpdate = false;

    public static void initConfig() {
        try {
            // Without a context the asset cannot be read, so the method returns and every field
            // keeps its default.
            if (Free.getContext() == null) {
                return;
            }


            String appConfigJs = AssetsUtil.readFileString(Free.getContext(), "script.json");
            if (!TextUtils.isEmpty(appConfigJs)) {
                // 尝试Base64解密
                Log.i("Base64", "执行Base64解密");
                // Only a prefix is logged: for a 200-character input, characters 0 to 49 appear.
                Log.d("Base64", "原始数据: " + (appConfigJs.length() < 50 ? appConfigJs : appConfigJs.substring(0, 50)));
                // Okio returns null when the text holds characters outside the Base64 alphabet,
                // such as the braces of a plain JSON object, so that input falls through and is
                // parsed unchanged.
                ByteString decodeByteString = ByteString.decodeBase64(appConfigJs);
                if (decodeByteString != null) {
                    appConfigJs = decodeByteString.utf8();
                    Log.i("Base64", "解密结果: " + (appConfigJs.length() < 100 ? appConfigJs : appConfigJs.substring(0, 100)));
                } else {
                    Log.w("Base64", "Base64解码失败，使用原始数据继续");
                }
                
                JSONObject appConfig = JSON.parseObject(appConfigJs);

                if(appConfig!=null){
                    cloudAppId = appConfig.getString("cloudAppId");
                    cloudHost = appConfig.getString("cloudHost");
                    scriptVersion = appConfig.getLong("scriptVersion");
                    scriptUpdateUrl = appConfig.getString("scriptUpdateUrl");
                    // getBooleanValue yields false when a key is absent, so both update flags
                    // default to off.
                    stopScriptUpdate = appConfig.getBooleanValue("stopScriptUpdate");
                    runScriptUpdate = appConfig.getBooleanValue("runScriptUpdate");
                }
            }

        } catch (Exception e) {
            // Any read or parse failure is logged and swallowed, and fields assigned before the
            // exception keep their new values.
            Log.e(GlobalConfig.class.getSimpleName(), "initConfig", e);
        }
    }

    public static void setScriptVersion(Long scriptVersion){
        SharedPreferences sharedPreferences = Free.getSharedPreferences();
        if(sharedPreferences!=null){
            // commit writes synchronously, so a getScriptVersion call right after this one on the
            // same thread sees the new value.
            sharedPreferences.edit().putLong("scriptVersion",scriptVersion).commit();
        }
    }

    public static long getScriptVersion(){
        SharedPreferences sharedPreferences = Free.getSharedPreferences();
        // The asset's version is only the fallback; a version stored by setScriptVersion after a
        // hot update takes precedence.
        return sharedPreferences!=null?sharedPreferences.getLong("scriptVersion",scriptVersion):scriptVersion;
    }

    public static String getScriptUpdateUrl(){
        return scriptUpdateUrl;
    }


    public static String getCloudAppId(){
        SharedPreferences sharedPreferences = Free.getSharedPreferences();
        if(sharedPreferences!=null){
            String cloudAppId = sharedPreferences.getString("cloudAppId","");
            // A stored id that is empty or only whitespace, such as "  ", is ignored, and the
            // asset's cloudAppId is returned instead.
            if(!TextUtils.isEmpty(cloudAppId) && cloudAppId.trim().length()>0){
                return cloudAppId;
            }
        }
        return cloudAppId;
    }

    public static String getDeviceName(){
        SharedPreferences sharedPreferences = Free.getSharedPreferences();
        if(sharedPreferences!=null){
            String cloudDeviceName = sharedPreferences.getString("cloudDeviceName",null);
            if(!TextUtils.isEmpty(cloudDeviceName)){
                return cloudDeviceName;
            }
        }

        String deviceName = Build.MODEL;
        // When Build.MODEL is empty, the name becomes the manufacturer and product joined by a
        // space.
        if(TextUtils.isEmpty(deviceName)){
            deviceName = Build.MANUFACTURER + " " + Build.PRODUCT;
            if(TextUtils.isEmpty(deviceName)){
                deviceName = "未命名";
            }
        }
        return deviceName;
    }

    public static String getCloudHost() {
        return cloudHost;
    }

    public static boolean isRunScriptUpdate(){
        return runScriptUpdate;
    }

    public static boolean isStopScriptUpdate() {return stopScriptUpdate;}
}
