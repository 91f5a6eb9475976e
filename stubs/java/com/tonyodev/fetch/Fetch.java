// Stand-in for the Fetch 1.x downloader, as no registry serves Fetch 1.x: downloads each request's
// address into its file on a background thread, and reports progress, done or error to the
// listeners on the main thread.
package com.tonyodev.fetch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch.listener.FetchListener;
import com.tonyodev.fetch.request.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class Fetch {

    public static final int STATUS_QUEUED = 900;
    public static final int STATUS_DOWNLOADING = 901;
    public static final int STATUS_DONE = 903;
    public static final int STATUS_ERROR = 904;

    private final AtomicLong nextId = new AtomicLong(1);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Long, RequestInfo> requests = new ConcurrentHashMap<>();

    public static Fetch newInstance(Context context) {
        // Ignores the context and gives a new downloader with its own empty request map on each
        // call, unlike Fetch 1.x, which keeps requests in a database.
        return new Fetch();
    }

    public void addFetchListener(FetchListener listener) {
        listeners.add(listener);
    }

    /** Queues the download and returns its id, or -1 when the file is already there. */
    public long enqueue(final Request request) {
        final File file = new File(request.getFilePath());
        if (file.exists()) {
            return -1;
        }
        final long id = nextId.getAndIncrement();
        final RequestInfo info = new RequestInfo(file);
        requests.put(id, info);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(id, info, request.getUrl(), file);
            }
        }).start();
        return id;
    }

    private void download(long id, RequestInfo info, String url, File file) {
        long done = 0;
        long total = -1;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            total = connection.getContentLength();
            info.status = STATUS_DOWNLOADING;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                int lastProgress = -1;
                while ((read = in.read(buffer)) != -1) {
                    if (!requests.containsKey(id)) {
                        return;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        report(id, info, STATUS_DOWNLOADING, progress, done, total, 0);
                    }
                }
            }
            report(id, info, STATUS_DONE, 100, done, total, 0);
        } catch (Exception e) {
            file.delete();
            report(id, info, STATUS_ERROR, 0, done, total, -1);
        }
    }

    private void report(final long id, RequestInfo info, final int status, final int progress,
                        final long downloaded, final long total, final int error) {
        info.status = status;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (requests.containsKey(id)) {
                    for (FetchListener listener : listeners) {
                        listener.onUpdate(id, status, progress, downloaded, total, error);
                    }
                }
            }
        });
    }

    public RequestInfo get(long id) {
        return requests.get(id);
    }

    /** Stops the download and deletes its file. */
    public void remove(long id) {
        RequestInfo info = requests.remove(id);
        if (info != null) {
            info.file.delete();
        }
    }

    /** Stops reporting to the listeners. */
    public void release() {
        listeners.clear();
    }
}
