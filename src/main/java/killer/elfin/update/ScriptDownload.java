/*
 * Downloads a script package zip with FileDownloader into the external cache "script" folder and
 * unpacks it into the app's files/assets directory. It then swaps in the new script: it stops
 * MqRunner, records the new version in GlobalConfig, reinitialises through Free and, if a script
 * was running before, restarts it five seconds later on a background thread. Each download
 * registers a fresh status listener. That listener deletes the download record and the cache
 * folder, then unregisters itself, on completion or failure. ScriptUpdateHelper calls download
 * once it finds a newer version.
 */
package killer.elfin.update;

import android.os.SystemClock;
import android.util.Log;

import com.zalrezo.mq.sdk.MqRunner;

import java.io.File;
import java.io.IOException;

import killer.core.entity.ScriptVersionInfo;
import killer.elfin.Free;
import killer.elfin.config.GlobalConfig;
import killer.elfin.util.ToastUtil;

import net.lingala.zip4j.ZipFile;

import org.apache.commons.io.FileUtils;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.simple.OnSimpleFileDownloadStatusListener;

public class ScriptDownload {

    private static ScriptDownload instance;
    public static int HOT_SCRIPT_DOWNLOAD_IMMEDIATELY_AND_ENGINE_RUNNING = 1003;
    public static boolean isDownloading = false;

    public void download(ScriptVersionInfo scriptVersionInfo) {
        if (Free.getContext() != null) {
            final File downloadDir = new File(Free.getContext().getExternalCacheDir(), "script");
            // 初始化文件下载器
            if(!FileDownloader.isInit()) {
                FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(Free.getContext());
                // 配置下载文件保存的文件夹
                builder.configFileDownloadDir(downloadDir.getAbsolutePath());
                // 配置同时下载任务数量
                builder.configDownloadTaskSize(1);
                // 配置失败时尝试重试的次数
                builder.configRetryDownloadTimes(1);
                // 配置连接网络超时时间，单位：毫秒
                builder.configConnectTimeout(5000); // 5秒
                // 使用配置文件初始化FileDownloader
                FileDownloadConfiguration configuration = builder.build();
                FileDownloader.init(configuration);
            }

            String url = scriptVersionInfo.downloadUrl;

            //删除已下载文件
            FileDownloader.delete(url, true, null);

            // FileDownloader holds listeners globally, so the callbacks pass this anonymous
            // instance to unregister, which keeps it from reacting to later downloads.
            FileDownloader.registerDownloadStatusListener(new OnSimpleFileDownloadStatusListener() {
                @Override
                public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
                    // remainingTime is printed as a whole number, e.g. 12 gives "剩余(12)秒", in a
                    // 500 ms toast.
                    ToastUtil.toast(String.format("脚本更新中,剩余(%d)秒", remainingTime), 500, 10, 10);
                }

                @Override
                public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
                    try {
                        String destDir = Free.getContext().getFilesDir().getAbsolutePath() + File.separator + "assets";
                        ZipFile zipFile = new ZipFile(new File(downloadFileInfo.getFilePath()));
                        zipFile.extractAll(destDir);
                        File scriptFile = new File(destDir, "script.atc");
                        // If the archive has no script.atc, the copy in the files directory root
                        // is placed under assets, so the file exists at that path either way.
                        if (!scriptFile.exists()) {
                            FileUtils.copyFile(new File(Free.getContext().getFilesDir().getAbsolutePath(), "script.atc"), scriptFile, false);
                        }
                        // The running state must be read before the runner is stopped; read
                        // afterwards it would no longer reflect the old script.
                        boolean isScriptRun = Free.runner.isScriptStarted();
                        MqRunner.getInstance().stop();

                        // The version is stored only after extraction succeeds; an exception
                        // before this line leaves the stored version unchanged.
                        GlobalConfig.setScriptVersion(scriptVersionInfo.version);
                        Free.initScript();

                        // 更新前脚本在运行时，延时后重新启动
                        if (isScriptRun) {
                            // The 5000 ms wait runs on its own thread, so the success toast and
                            // the cleanup in finally are not delayed.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    SystemClock.sleep(5000);
                                    Free.runner.runScript();
                                }
                            }).start();
                        }
                        ToastUtil.toast("脚本热更成功", 2000, 10, 10);
                    } catch (Exception e) {
                        Log.e(ScriptDownload.class.getSimpleName(), "onFileDownloadStatusCompleted", e);
                        ToastUtil.toast("脚本热更失败-" + e.getMessage(), 2000, 10, 10);
                    } finally {
                        // finally runs after both success and exception, so the zip, its record
                        // and the cache folder are removed and the listener lasts for a single
                        // download.
                        FileDownloader.delete(downloadFileInfo.getUrl(), true, null);
                        FileDownloader.unregisterDownloadStatusListener(this);
                        try {
                            FileUtils.deleteDirectory(downloadDir);
                        } catch (IOException e) {
                        }
                    }
                }

                @Override
                public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, OnFileDownloadStatusListener.FileDownloadStatusFailReason failReason) {
                    Log.e(ScriptDownload.class.getSimpleName(), "onFileDownloadStatusFailed", failReason);
                    ToastUtil.toast("脚本热更失败-" + failReason.getMessage(), 2000, 10, 10);
                    // The failure path does the same cleanup as completion, apart from the
                    // download record.
                    FileDownloader.unregisterDownloadStatusListener(this);
                    try {
                        FileUtils.deleteDirectory(downloadDir);
                    } catch (IOException e) {
                    }
                }
            });
            FileDownloader.start(url);
        }
    }


    /**
     * Double-checked lazy creation; the return inside the synchronized block serves threads that
     * waited on the lock.
     */
    public static ScriptDownload get() {

        if (instance == null) {
            synchronized (ScriptDownload.class) {
                if (instance == null) {
                    instance = new ScriptDownload();
                }
                return instance;
            }
        } else {
            return instance;
        }
    }
}
