/*
 * Checks for a newer script on a background thread. It fetches JSON from the update URL with
 * Jsoup, maps it to ScriptVersionInfo, and hands that to ScriptDownload only when the remote
 * version is greater. An empty URL starts no thread.
 */
package killer.elfin.update;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import killer.core.entity.ScriptVersionInfo;
import killer.elfin.util.ToastUtil;

import org.jsoup.Jsoup;

public class ScriptUpdateHelper {

    private static ScriptUpdateHelper instance;

    public void updateScript(String updateUrl,long scriptVersion){
        if(!TextUtils.isEmpty(updateUrl)){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // HTTP error statuses and any content type are accepted, so whatever body
                        // arrives is parsed; a body that cannot be mapped throws and is only
                        // logged.
                        String jsonTxt = Jsoup.connect(updateUrl).ignoreHttpErrors(true).ignoreContentType(true).execute().body();
                        ScriptVersionInfo scriptVersionInfo = JSON.parseObject(jsonTxt, ScriptVersionInfo.class);
                        // The comparison is strict: remote 5 against local 5 does nothing, while 6
                        // starts the download.
                        if(scriptVersionInfo.version>scriptVersion){
                            ToastUtil.toast("检测到更新",2000,10,10);
                            ScriptDownload.get().download(scriptVersionInfo);
                        }
                    }catch (Exception e){
                        Log.e(ScriptUpdateHelper.class.getSimpleName(),"updateScript",e);
                    }
                }
            }).start();
        }
    }

    /**
     * Same lazy singleton pattern as ScriptDownload.get.
     */
    public static ScriptUpdateHelper get(){
        if(instance==null){
            synchronized (ScriptUpdateHelper.class){
                if(instance==null){
                    instance = new ScriptUpdateHelper();
                }
                return instance;
            }
        }else{
            return instance;
        }
    }
}
