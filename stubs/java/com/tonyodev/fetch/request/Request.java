// Stand-in for the Fetch 1.x downloader's request, as no registry serves Fetch 1.x: the address to
// download and the folder and file name to save it under.
package com.tonyodev.fetch.request;

public class Request {

    private final String url;
    private final String filePath;

    public Request(String url, String dirPath, String fileName) {
        this.url = url;
        this.filePath = dirPath + "/" + fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }
}
