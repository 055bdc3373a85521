/*
 * A Builder fills one settings object, which build returns as is; the download folder defaults to
 * file_downloader under the app's files directory.
 */
package org.wlf.filedownloader;

import android.content.Context;

import java.io.File;

/**
 * Part of the working replacement for the org.wlf.filedownloader library (see FileDownloader).
 */
public class FileDownloadConfiguration {

    String downloadDir;
    int downloadTaskSize = 1;
    int retryDownloadTimes;
    int connectTimeout = 15000;

    public static class Builder {

        private final FileDownloadConfiguration configuration = new FileDownloadConfiguration();

        public Builder(Context context) {
            configuration.downloadDir = new File(context.getFilesDir(), "file_downloader").getAbsolutePath();
        }

        public Builder configFileDownloadDir(String downloadDir) {
            configuration.downloadDir = downloadDir;
            return this;
        }

        public Builder configDownloadTaskSize(int downloadTaskSize) {
            configuration.downloadTaskSize = downloadTaskSize;
            return this;
        }

        public Builder configRetryDownloadTimes(int retryDownloadTimes) {
            configuration.retryDownloadTimes = retryDownloadTimes;
            return this;
        }

        public Builder configConnectTimeout(int connectTimeout) {
            configuration.connectTimeout = connectTimeout;
            return this;
        }

        public FileDownloadConfiguration build() {
            return configuration;
        }
    }
}
