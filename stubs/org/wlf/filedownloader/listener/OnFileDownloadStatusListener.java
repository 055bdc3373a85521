/*
 * Callbacks for download progress, completion and failure, where the failure reason wraps its
 * cause.
 */
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

/**
 * Part of the working replacement for the org.wlf.filedownloader library (see FileDownloader).
 */
public interface OnFileDownloadStatusListener {

    void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime);

    void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo);

    void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason);

    class FileDownloadStatusFailReason extends Exception {
        public FileDownloadStatusFailReason(Throwable cause) {
            super(cause.getMessage(), cause);
        }
    }
}
