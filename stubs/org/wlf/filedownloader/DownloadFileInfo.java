package org.wlf.filedownloader;

/**
 * Part of the working replacement for the org.wlf.filedownloader library (see FileDownloader).
 */
public class DownloadFileInfo {

    private final String url;
    private final String filePath;

    DownloadFileInfo(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }
}
