/*
 * Shows the site in a WebView with a toolbar of back, forward, home, random, share and "mine"
 * buttons. Each finished page load dims the history buttons that can't be used and reads the page
 * title and one meta tag's content into shareTitle and shareTxt; showShare later gives these to
 * the share sheet. On API 19 and above the values arrive through evaluateJavascript and
 * readShareSource, and on API 17–18 the page calls the local_obj bridge. Below 17 neither path
 * runs, so the share texts stay empty and the defaults are used. Share results come back through a
 * library callback and become toasts through mHandler.
 */
package org.alrilix.android;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

import org.alrilix.android.common.LoadingDialog;
import org.alrilix.android.utils.ActUtil;
import org.alrilix.android.utils.Clog;
import org.alrilix.android.utils.Ctoast;
import org.json.JSONArray;
import org.json.JSONException;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;

public class MainActivity extends Activity {
    private WebView webView;
    private LoadingDialog loadingDialog;
    private ImageView prevBtn;
    private ImageView nextBtn;
    private ImageView homeBtn;
    private ImageView randomBtn;
    private ImageView shareBtn;
    private ImageView mineBtn;
    private final String defaultTxt = "古诗文网作为传承经典的网站成立于2011年。古诗文网专注于古诗文服务，致力于让古诗文爱好者更便捷地发表及获取古诗文相关资料。";
    private final String defaultTitle = "古诗文网app";
    /**
     * Empty until a page reports a value. showShare treats an empty string as a signal to use
     * defaultTitle or defaultTxt.
     */
    private String shareTxt = "";
    private String shareTitle = "";
    private String randomId = "";
    /**
     * Written by the share error callback just before message 2 is sent, and read by the handler
     * when it shows the toast.
     */
    private String errorMsg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Shown here and on every link click, and hidden when a load reaches 100% progress.
        loadingDialog = new LoadingDialog(this, R.style.MyDialog);
        // init button and webview
        webView = (WebView) findViewById(R.id.webView);
        prevBtn = (ImageView) findViewById(R.id.prevBtn);
        nextBtn = (ImageView) findViewById(R.id.nextBtn);
        homeBtn = (ImageView) findViewById(R.id.homeBtn);
        randomBtn = (ImageView) findViewById(R.id.randomBtn);
        shareBtn = (ImageView) findViewById(R.id.shareBtn);
        mineBtn = (ImageView) findViewById(R.id.mineBtn);

        // load app_index
        webView.loadUrl(App.siteUrl);
        loadingDialog.show();
        Clog.log("start load:" + App.siteUrl);

        // below 17 a page could reach any Java method through the bridge, so only 17 and 18 get it
        if (Build.VERSION.SDK_INT >= 17 && Build.VERSION.SDK_INT < 19) {
            webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        }
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        // Both the database and the app cache live under App.webCachePath, which
        // MineActivity.clearWebViewCache deletes.
        webView.getSettings().setDatabasePath(App.webCachePath);
        webView.getSettings().setAppCachePath(App.webCachePath);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);

        // when a page finishes loading, update history buttons and read share info from the page
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 means the page has finished. This is the only place that refreshes
                // the toolbar state, hides the loading dialog and reads the share info.
                if (newProgress == 100) {
                    checkWebViewHistoryList();
                    loadingDialog.hide();
                    // Builds "title|content" from the document title and the content of the fourth
                    // meta element; e.g. a page titled A whose fourth meta content is B yields
                    // "A|B".
                    String script = "document.title + '|' + document.getElementsByTagName('meta')[3].content";
                    if (Build.VERSION.SDK_INT >= 19) {
                        // evaluateJavascript returns its result encoded as JSON, so the string
                        // arrives quoted and escaped; readShareSource decodes it.
                        view.evaluateJavascript(script, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                readShareSource(value);
                            }
                        });
                    } else {
                        // The page passes the plain, unencoded string straight to the bridge
                        // method.
                        view.loadUrl("javascript:window.local_obj.showSource(" + script + ");");
                    }
                }
            }
        });

        // Webview in app
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                loadingDialog.show();
                view.loadUrl(url);
                return true;
            }
        });
        // hook the toolbar buttons
        prevBtn.setOnClickListener(btnClickListener);
        nextBtn.setOnClickListener(btnClickListener);
        homeBtn.setOnClickListener(btnClickListener);
        randomBtn.setOnClickListener(btnClickListener);
        shareBtn.setOnClickListener(btnClickListener);
        mineBtn.setOnClickListener(btnClickListener);
        // check for a newer version
        App.getInstance().vChecker.start(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Created on the main thread, so the share callbacks post codes here and the toasts run on
     * that thread's loop: 1 shows a success toast, 2 shows errorMsg.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Clog.log("getMsg " + msg.what);
            switch (msg.what) {
                case 1:
                    Ctoast.showLong("分享成功");
                    break;
                case 2:
                    Ctoast.showLong(errorMsg);
                    break;
                default:
                    break;

            }
        }
    };

    private void readShareSource(String value) {
        // evaluateJavascript gives the literal text "null" when the script's value is null or
        // undefined.
        if (value == null || "null".equals(value)) {
            return;
        }
        try {
            // Wraps the JSON string literal in brackets so JSONArray can parse it, e.g. "\"A|B\""
            // becomes ["A|B"] and getString(0) gives A|B. The bridge's split logic is then reused.
            new InJavaScriptLocalObj().showSource(new JSONArray("[" + value + "]").getString(0));
        } catch (JSONException e) {
            Clog.log(e.getMessage());
        }
    }

    // checking webview history list
    private void checkWebViewHistoryList() {
        // Full opacity means the step is possible and 0.3 means it is not. The buttons stay
        // clickable either way, and goBack or goForward do nothing when there is no history.
        if (webView.canGoBack()) {
            prevBtn.setAlpha(1.0f);
        } else {
            prevBtn.setAlpha(0.3f);
        }
        if (webView.canGoForward()) {
            nextBtn.setAlpha(1.0f);
        } else {
            nextBtn.setAlpha(0.3f);
        }
    }

    private KJHttp kjHttp = new KJHttp();
    // 给顶部按钮定义监听，跳转页面
    private View.OnClickListener btnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.prevBtn:
                    webView.goBack();
                    break;
                case R.id.nextBtn:
                    webView.goForward();
                    break;
                case R.id.homeBtn:
                    webView.loadUrl(App.siteUrl);
                    break;
                case R.id.randomBtn:
                    // The random query value makes each request URL different, so no cached reply
                    // from an earlier request can be reused.
                    kjHttp.get(App.siteUrl + "randid.aspx?xxx=" + Math.random(), new HttpCallBack() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            try {
                                // Expects a JSON array whose first object has an id, e.g.
                                // [{"id":"42"}] loads view_42.aspx on a fixed host, not on
                                // App.siteUrl. A body that doesn't parse is only logged.
                                randomId = new JSONArray(t).getJSONObject(0).getString("id");
                                webView.loadUrl("http://app.poetry.example/view_" + randomId + ".aspx");
                            } catch (JSONException e) {
                                Clog.log(e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            super.onFailure(errorNo, strMsg);
                            Ctoast.show("网络连接失败");
                        }
                    });
                    break;
                case R.id.shareBtn:
                    showShare();
                    break;
                case R.id.mineBtn:
                    ActUtil.add_activity(MainActivity.this, MineActivity.class, null, ActUtil.left, false, 0);
                    break;
                default:
                    break;
            }

        }
    };

    private void showShare() {
        ShareSDK.initSDK(this);
        // share url
        String shareUrl = "http://so.poetry.example/app/";
        OnekeyShare oks = new OnekeyShare();
        // title标题
        oks.setTitle(("".equals(shareTitle)) ? defaultTitle : shareTitle);
        // titleUrl是标题的网络链接
        oks.setTitleUrl(shareUrl);
        // text是分享文本
        oks.setText(("".equals(shareTxt)) ? defaultTxt : shareTxt + shareUrl);
        // imagePath是图片的本地路径
        File imgFile = new File(App.shareImgPath);
        // Attached only once CopyLogoToDir has written the file.
        if (imgFile.exists()) {
            oks.setImagePath(App.shareImgPath);
        }
        // url是分享的链接
        oks.setUrl(shareUrl);
        // comment是我对这条分享的评论
        oks.setComment(("".equals(shareTxt)) ? defaultTxt : shareTxt);
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(shareUrl);

        oks.setSilent(true);
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                mHandler.sendEmptyMessage(1);
                Clog.log("complete");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Message msg = new Message();
                msg.what = 2;
                // Set before sending so the handler reads this error's text, not an older one.
                errorMsg = throwable.getMessage();
                mHandler.sendMessage(msg);
                Clog.log("error:" + throwable.getMessage() + " no:" + i);
            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        // 启动分享GUI
        oks.show(MainActivity.this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through web history first. Only on the first page does it finish the activity
        // and end the process.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
                System.exit(0);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called by the page on API 17–18, and directly by readShareSource on 19 and above.
     */
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String source) {
            // The bar is escaped because split takes a regex. "A|B" sets title A and text B. "A"
            // or "A|" sets only the title, because split drops trailing empty parts, so shareTxt
            // keeps the value from the previous page. "|B" sets an empty title, so showShare falls
            // back to defaultTitle.
            String[] shareStr = source.split("\\|");
            if (shareStr.length > 0) {
                shareTitle = shareStr[0];
            }
            if (shareStr.length > 1) {
                shareTxt = shareStr[1];
            }
            Clog.log("shareTitle:" + shareTitle);
            Clog.log("shareTxt:" + shareTxt);
        }
    }
}
