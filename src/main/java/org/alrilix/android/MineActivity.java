/*
 * Shows the "mine" menu. Each row opens BowserActivity with a site-relative path in the "url"
 * extra, opens the feedback screen, or clears WebView storage. The version label reads the name
 * held by App's VersionChecker, so App.onCreate must already have created it. Back, by button or
 * by key, closes the page through ActUtil with the right-side transition.
 */
package org.alrilix.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;

import java.io.File;

import org.alrilix.android.utils.ActUtil;
import org.alrilix.android.utils.Ctoast;
import org.alrilix.android.utils.SetButton;

public class MineActivity extends Activity {
    private TextView backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_activity);
        backBtn = (TextView) findViewById(R.id.backBtn);
        SetButton.setTxt(backBtn, this, R.color.link_blue, R.color.black_55);
        backBtn.setOnClickListener(btnClickListener);
        findViewById(R.id.poemBtn).setOnClickListener(btnClickListener);
        findViewById(R.id.senseBtn).setOnClickListener(btnClickListener);
        findViewById(R.id.bookBtn).setOnClickListener(btnClickListener);
        findViewById(R.id.aboutBtn).setOnClickListener(btnClickListener);
        findViewById(R.id.reliefBtn).setOnClickListener(btnClickListener);
        findViewById(R.id.suggestBtn).setOnClickListener(btnClickListener);
        findViewById(R.id.clearCacheBtn).setOnClickListener(btnClickListener);
        ((TextView) findViewById(R.id.versionLabel)).setText("版本号: " + App.getInstance().vChecker.versionName);
    }

    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new Bundle is made on each click; only the rows that open BowserActivity fill it.
            Bundle bundle = new Bundle();
            switch (v.getId()) {
                case R.id.backBtn:
                    closePage();
                    break;
                case R.id.poemBtn:
                    // Paths are relative to the site. The three collection rows differ only in the
                    // type value.
                    bundle.putString("url", "user/collect.aspx?type=s");
                    ActUtil.add_activity(MineActivity.this, BowserActivity.class, bundle, ActUtil.left, false, 0);
                    break;
                case R.id.senseBtn:
                    bundle.putString("url", "user/collect.aspx?type=m");
                    ActUtil.add_activity(MineActivity.this, BowserActivity.class, bundle, ActUtil.left, false, 0);
                    break;
                case R.id.bookBtn:
                    bundle.putString("url", "user/collect.aspx?type=d");
                    ActUtil.add_activity(MineActivity.this, BowserActivity.class, bundle, ActUtil.left, false, 0);
                    break;
                case R.id.aboutBtn:
                    bundle.putString("url", "about.aspx");
                    ActUtil.add_activity(MineActivity.this, BowserActivity.class, bundle, ActUtil.left, false, 0);
                    break;
                case R.id.reliefBtn:
                    bundle.putString("url", "mianze.aspx");
                    ActUtil.add_activity(MineActivity.this, BowserActivity.class, bundle, ActUtil.left, false, 0);
                    break;
                case R.id.suggestBtn:
                    FeedbackAgent feedbackAgent = new FeedbackAgent(MineActivity.this);
                    feedbackAgent.startFeedbackActivity();
                    break;
                case R.id.clearCacheBtn:
                    clearWebViewCache();
                    // The success toast always shows, because clearWebViewCache reports no
                    // failure.
                    Ctoast.show("清除缓存成功");
                    break;
                default:
                    break;
            }
        }
    };

    public void clearWebViewCache() {
        try {
            // Removes the WebView's own database files by name. An error is only printed, and the
            // folder cleanup below still runs.
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // webCachePath lies inside appCachePath, which is getFilesDir. The second delete therefore
        // removes the whole files folder, including anything else stored there.
        File appCacheDir = new File(App.appCachePath);
        File webviewCacheDir = new File(App.webCachePath);
        if (webviewCacheDir.exists()) {
            deleteDir(webviewCacheDir);
        }
        if (appCacheDir.exists()) {
            deleteDir(appCacheDir);
        }
    }

    // a folder only goes once its files are gone
    private void deleteDir(File dir) {
        // listFiles returns null for a plain file, so a file skips the loop and is deleted
        // directly. A folder is emptied depth-first. The result of delete is never checked.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDir(file);
            }
        }
        dir.delete();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Closes with the same transition as the back button, then still passes the key to the
        // default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closePage();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void closePage() {
        ActUtil.close_Activity(this, ActUtil.right);
    }

}
