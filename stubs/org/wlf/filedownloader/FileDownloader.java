/*
 * Downloads a url into the configured folder on a fixed thread pool sized by the configuration,
 * naming the file after the url's last path segment, and tries each download up to
 * retryDownloadTimes + 1 times. Progress (roughly once a second), completion and final failure are
 * posted to the main thread's Handler and handed there to every registered listener. init must run
 * before start, because start reads the static configuration and executor it sets.
 */
package org.wlf.filedownloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;

/**
 * Working replacement for the org.wlf.filedownloader download library, which can't be had here, with just
 * the members the app calls. start() downloads a url into the configured folder on a worker thread,
 * retrying as configured, and tells the registered listeners on the main thread.
 */
public class FileDownloader {

    private static FileDownloadConfiguration configuration;
    private static ExecutorService executor;
    private static final Map<String, DownloadFileInfo> downloads = new ConcurrentHashMap<>();
    private static final List<OnFileDownloadStatusListener> listeners = new CopyOnWriteArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static boolean isInit() {
        return configuration != null;
    }

    public static void init(FileDownloadConfiguration configuration) {
        FileDownloader.configuration = configuration;
        executor = Executors.newFixedThreadPool(configuration.downloadTaskSize);
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        listeners.add(listener);
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        listeners.remove(listener);
    }

    /**
     * Forgets the url's download and, when asked, deletes its file; then runs onDeleted, if given.
     */
    public static void delete(String url, boolean deleteDownloadedFile, Runnable onDeleted) {
        DownloadFileInfo downloadFileInfo = downloads.remove(url);
        if (downloadFileInfo != null && deleteDownloadedFile) {
            new File(downloadFileInfo.getFilePath()).delete();
        }
        if (onDeleted != null) {
            onDeleted.run();
        }
    }

    public static void start(String url) {
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        DownloadFileInfo downloadFileInfo = new DownloadFileInfo(url, new File(configuration.downloadDir, fileName).getAbsolutePath());
        downloads.put(url, downloadFileInfo);
        executor.execute(() -> {
            IOException failure = null;
            for (int attempt = 0; attempt <= configuration.retryDownloadTimes; attempt++) {
                try {
                    download(downloadFileInfo);
                    tell(listener -> listener.onFileDownloadStatusCompleted(downloadFileInfo));
                    return;
                } catch (IOException e) {
                    failure = e;
                }
            }
            FileDownloadStatusFailReason failReason = new FileDownloadStatusFailReason(failure);
            tell(listener -> listener.onFileDownloadStatusFailed(url, downloadFileInfo, failReason));
        });
    }

    private static void download(DownloadFileInfo downloadFileInfo) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(downloadFileInfo.getUrl()).openConnection();
        connection.setConnectTimeout(configuration.connectTimeout);
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        File file = new File(downloadFileInfo.getFilePath());
        file.getParentFile().mkdirs();
        long total = connection.getContentLengthLong();
        long done = 0;
        long begin = System.currentTimeMillis();
        long reported = 0;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                long now = System.currentTimeMillis();
                if (now - reported >= 1000) {
                    reported = now;
                    // bytes per millisecond: about KB/s
                    float downloadSpeed = done / (float) Math.max(1, now - begin);
                    long remainingTime = total > 0 ? (long) ((total - done) / downloadSpeed / 1000) : -1;
                    tell(listener -> listener.onFileDownloadStatusDownloading(downloadFileInfo, downloadSpeed, remainingTime));
                }
            }
        }
    }

    private static void tell(Consumer<OnFileDownloadStatusListener> event) {
        mainHandler.post(() -> {
            for (OnFileDownloadStatusListener listener : listeners) {
                event.accept(listener);
            }
        });
    }
}
