package com.example.keyverificationonline;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载安装包到 Download/app_update.apk，报告进度百分比
 */
public class DownloadFileTask extends AsyncTask<String, Integer, String> {

    private final Context context;
    private final DownloadListener listener;

    public interface DownloadListener {
        void onProgress(int progress);

        void onDownloadFinished(String fileUri);
    }

    public DownloadFileTask(Context context, DownloadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... urls) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "app_update.apk");
        // The mkdirs result is ignored; if the folder still can't be made, opening the
        // FileOutputStream throws an IOException and the task returns null.
        file.getParentFile().mkdirs();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // This is -1 when the server sends no length, and then no progress is published at
            // all.
            long total = connection.getContentLengthLong();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // Multiplying before dividing keeps the percentage in long arithmetic.
                    // Example: with 200000 bytes in total, the first 8192-byte read gives 819200 /
                    // 200000 = 4.
                    if (total > 0)
                        publishProgress((int) (done * 100 / total));
                }
            }
            return Uri.fromFile(file).toString();
        } catch (IOException e) {
            Log.e(DownloadFileTask.class.getSimpleName(), "download", e);
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        listener.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String fileUri) {
        if (fileUri == null) {
            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
            return;
        }
        listener.onDownloadFinished(fileUri);
    }
}
