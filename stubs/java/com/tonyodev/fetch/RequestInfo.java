// Stand-in for the Fetch 1.x downloader's request state, as no registry serves Fetch 1.x.
package com.tonyodev.fetch;

import java.io.File;

public class RequestInfo {

    final File file;
    volatile int status = Fetch.STATUS_QUEUED;

    RequestInfo(File file) {
        this.file = file;
    }

    public int getStatus() {
        return status;
    }
}
