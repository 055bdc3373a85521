/*
 * Launcher activity whose onCreate stores the application context statically, loads the global
 * config, hands the installed script to the shared engine, optionally starts a script update, then
 * shows the key dialog. Every static helper depends on onCreate having run. Before that, context
 * is null, getSharedPreferences returns null, and initScript throws a NullPointerException.
 */
package killer.elfin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.example.keyverificationonline.DialogUtil;
import com.zalrezo.mq.sdk.MqRunner;

import java.io.File;

import killer.elfin.config.GlobalConfig;
import killer.elfin.update.ScriptUpdateHelper;

/**
 * 启动页：加载脚本配置和脚本，按配置检查脚本更新，打开卡密激活
 */
public class Free extends Activity {

    private static Context context;
    public static MqRunner runner = MqRunner.getInstance();

    public static Context getContext() {
        return context;
    }

    public static SharedPreferences getSharedPreferences() {
        return context != null ? PreferenceManager.getDefaultSharedPreferences(context) : null;
    }

    /**
     * 把已安装的脚本 files/assets/script.atc 交给引擎
     */
    public static void initScript() {
        runner.loadScript(new File(context.getFilesDir(), "assets" + File.separator + "script.atc").getAbsolutePath());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept rather than the activity, so the static field doesn't
        // hold a finished activity.
        context = getApplicationContext();
        GlobalConfig.initConfig();
        initScript();
        if (GlobalConfig.isRunScriptUpdate() && !GlobalConfig.isStopScriptUpdate()) {
            ScriptUpdateHelper.get().updateScript(GlobalConfig.getScriptUpdateUrl(), GlobalConfig.getScriptVersion());
        }
        DialogUtil.show(this);
    }
}
