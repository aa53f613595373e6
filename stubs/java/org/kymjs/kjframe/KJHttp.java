/*
 * Stand-in for KJFrame's HTTP client, which no registry serves: only the members the app calls.
 * Each request runs on a worker thread over HttpURLConnection; its callbacks come on the main thread.
 */
package org.kymjs.kjframe;

import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.kymjs.kjframe.http.HttpCallBack;

public class KJHttp {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, DownloadController> downloads = new ConcurrentHashMap<String, DownloadController>();

    /** Lets a running download be stopped. */
    public static class DownloadController {
        private volatile boolean paused;

        public void pause() {
            paused = true;
        }
    }

    /** GET url; the body comes to onSuccess(String) as UTF-8 text. */
    public void get(final String url, final HttpCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = open(url).getInputStream();
                    final String text;
                    try {
                        text = new String(in.readAllBytes(), "UTF-8");
                    } finally {
                        in.close();
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(text);
                        }
                    });
                } catch (Exception e) {
                    fail(callBack, e);
                }
            }
        }).start();
    }

    /** Downloads url to savePath with onLoading as bytes arrive, then onSuccess with the file's bytes. */
    public void download(final String savePath, final String url, final HttpCallBack callBack) {
        final DownloadController controller = new DownloadController();
        downloads.put(savePath + url, controller);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = open(url);
                    OutputStream out = new FileOutputStream(savePath);
                    try {
                        copy(conn.getInputStream(), out, conn.getContentLengthLong(), controller, callBack);
                    } finally {
                        out.close();
                    }
                    if (controller.paused) {
                        return;
                    }
                    final byte[] file = Files.readAllBytes(Paths.get(savePath));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(file);
                        }
                    });
                } catch (Exception e) {
                    fail(callBack, e);
                }
            }
        }).start();
    }

    public DownloadController getDownloadController(String savePath, String url) {
        DownloadController controller = downloads.get(savePath + url);
        return controller != null ? controller : new DownloadController();
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        int code = conn.getResponseCode();
        if (code >= 400) {
            throw new HttpError(code, conn.getResponseMessage());
        }
        return conn;
    }

    private void copy(InputStream in, OutputStream out, final long total, DownloadController controller,
            final HttpCallBack progress) throws Exception {
        try {
            byte[] buffer = new byte[8192];
            long current = 0;
            int count;
            while (!controller.paused && (count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
                current += count;
                final long done = current;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.onLoading(total, done);
                    }
                });
            }
        } finally {
            in.close();
        }
    }

    private void fail(final HttpCallBack callBack, final Exception e) {
        final int code = e instanceof HttpError ? ((HttpError) e).code : -1;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(code, e.getMessage());
            }
        });
    }

    private static class HttpError extends Exception {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
