/*
 * Sets up process-wide state when the application starts: it records the site root URL, keeps the
 * single instance reachable through getInstance, picks a cache folder on external storage or in
 * the internal cache, creates its subfolders and, on a background task, copies a bundled logo
 * image to the share image path. Other classes read the static path fields, so onCreate must run
 * before they are used. initCache fills CACHE and shareImgPath before onCreate sets appCachePath
 * and webCachePath.
 */
package org.alrilix.android;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.alrilix.android.utils.Clog;
import org.alrilix.android.utils.Ctoast;
import org.alrilix.android.utils.VersionChecker;
import org.kymjs.kjframe.KJHttp;

public class App extends Application {
    public VersionChecker vChecker;
    public static final boolean isDebug = false;
    public static final boolean forceLog = true;
    public static String siteUrl = "";
    public static String CACHE = "";
    public static String appCachePath;
    public static String shareImgPath;//share img save here
    public static String webCachePath;

    public KJHttp kjHttp = new KJHttp();

    @Override
    public void onCreate() {
        super.onCreate();

        siteUrl = "http://app.poetry.example/";
        mInstance = this;
        // init cache dirs
        initCache();
        appCachePath = getFilesDir().getAbsolutePath();
        webCachePath = getFilesDir().getAbsolutePath() + "/webcache";
        vChecker = new VersionChecker();
        Clog.log("App init");
        Clog.log("WebCache:" + webCachePath);
    }

    /**
     * Set only in onCreate, so getInstance returns null until the application object has been
     * created.
     */
    private static App mInstance = null;

    public static App getInstance() {
        return mInstance;
    }

    /**
     * init cache dir
     */
    public void initCache() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            CACHE = Environment
                    .getExternalStorageDirectory()
                    .toString()
                    + "/org.alrilix.android/Cache/";
            // A mounted card can still refuse writes; in that case the internal cache folder is
            // used instead and the user sees a long toast.
            if (!Environment.getExternalStorageDirectory().canWrite()) {
                CACHE = getCacheDir().getAbsolutePath() + "/Cache/";
                Ctoast.showLong("SD卡操作失败，请检查是否关闭写入权限。");
            }
        } else {
            CACHE = getCacheDir().getAbsolutePath() + "/Cache/";
        }
        Clog.log("CACHE STATUS: " + Environment.getExternalStorageState() +
                ",CACHE URL:" + CACHE);
        // Drops the trailing "Cache/" (6 characters) to get the parent folder, e.g.
        // ".../org.alrilix.android/Cache/" becomes ".../org.alrilix.android/". It must exist
        // before CACHE is made, because mkdir creates only one level.
        File appDir = new File(CACHE.substring(0, CACHE.length() - 6));
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        File cacheDir = new File(CACHE);
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        File photoDir = new File(CACHE + "takephoto/");
        if (!photoDir.exists()) {
            photoDir.mkdir();
        }
        File shareDir = new File(CACHE + "share/");
        if (!shareDir.exists()) {
            shareDir.mkdir();
        }
        // The path is fixed: CopyLogoToDir writes to it, and MainActivity.showShare attaches the
        // image only if the file exists there.
        shareImgPath = CACHE + "share/share.jpg";
        // The copy runs off the main thread. The argument 0 is never read by doInBackground.
        new CopyLogoToDir().execute(0);
    }

    public class CopyLogoToDir extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                File f = new File(shareImgPath);
                if (f.exists()) {
                    f.delete();
                }
                InputStream is = getAssets().open("logo500.jpg");
                FileOutputStream fos = new FileOutputStream(shareImgPath);
                byte[] buffer = new byte[8192];
                int count = 0;
                // Copies in 8 KB chunks until read returns -1 at the end of the asset.
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                fos.close();
                is.close();
            } catch (Exception e) {
                Clog.log("save share img err:" + e.getMessage());
                e.printStackTrace();
            }
            Clog.log("copy share image done:" + shareImgPath);
            return null;
        }
    }

}
