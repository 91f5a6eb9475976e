// Stand-in for the Fetch 1.x downloader's listener, as no registry serves Fetch 1.x.
package com.tonyodev.fetch.listener;

public interface FetchListener {
    void onUpdate(long id, int status, int progress, long downloadedBytes, long totalBytes, int error);
}
