/*
 * Drives MainActivity under Robolectric against a local PoetrySite. setUp points App.siteUrl at
 * the site, builds the activity and waits for the startup version check to end, and tearDown stops
 * the site. The tests act as the page through the WebView's shadow, pushing history and firing
 * progress and JavaScript callbacks. They then check the loading dialog, the toolbar alphas, the
 * share intent, the random-poem request and the analytics log lines.
 */
package org.alrilix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;

import org.alrilix.android.common.LoadingDialog;
import org.alrilix.android.site.PoetrySite;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private PoetrySite site;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        // With version 1 the site offers no update (VersionCheckerTest expects no dialog for it),
        // so the wait below ends without a dialog.
        site = new PoetrySite(Arrays.asList("101", "202", "303"), 1, Host.updateFile(0));
        App.siteUrl = site.url();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        webView = main.findViewById(R.id.webView);
        // The check runs off the main thread; without this wait its result could land in the
        // middle of a test.
        assertTrue(Host.idleUntil(() -> !App.getInstance().vChecker.isChecking));
    }

    @After
    public void tearDown() {
        site.stop();
    }

    private ShadowWebView web() {
        return shadowOf(webView);
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
    }

    /** Taps share and returns what the share screen was handed. */
    private Intent share() {
        tap(R.id.shareBtn);
        // The share button starts a chooser, and the send intent the tests inspect is carried
        // inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The success toast is posted, so the looper must run before the toast can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void opensTheSiteAndKeepsTappedLinksInItsWebView() {
        assertEquals(App.siteUrl, web().getLastLoadedUrl());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        // Hiding rather than dismissing keeps the same dialog object, so the last check proves
        // that loading a link shows it again.
        loading.hide();
        String link = App.siteUrl + "view_1.aspx";
        assertTrue(web().getWebViewClient().shouldOverrideUrlLoading(webView, link));
        assertEquals(link, web().getLastLoadedUrl());
        assertTrue(loading.isShowing());
    }

    @Test
    public void aFinishedPageSetsTheHistoryButtonsAndTheShareText() {
        web().pushEntryToHistory(App.siteUrl);
        web().pushEntryToHistory(App.siteUrl + "view_1.aspx");
        // Progress 100 marks the page as finished: the dialog hides, the toolbar alphas are set,
        // and the page is asked for its share text through evaluateJavascript.
        web().getWebChromeClient().onProgressChanged(webView, 100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With two history entries and the current one last, back is possible (alpha 1.0) and
        // forward is not (alpha 0.3).
        assertEquals(1.0f, main.findViewById(R.id.prevBtn).getAlpha(), 0);
        assertEquals(0.3f, main.findViewById(R.id.nextBtn).getAlpha(), 0);
        // The callback receives a JSON string literal; the part before "|" becomes the subject,
        // and the part after it, followed by a fixed link, becomes the text.
        web().getLastEvaluatedJavascriptCallback().onReceiveValue("\"静夜思|床前明月光\"");
        Intent send = share();
        assertEquals("静夜思", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("床前明月光http://so.poetry.example/app/", send.getStringExtra(Intent.EXTRA_TEXT));
        // a page without the separator gives a title only
        web().getLastEvaluatedJavascriptCallback().onReceiveValue("\"无题\"");
        send = share();
        assertEquals("无题", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text keeps its previous value when the new answer has no separator.
        assertEquals("床前明月光http://so.poetry.example/app/", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareFallsBackToTheDefaultsAndShowsAnError() {
        web().getWebChromeClient().onProgressChanged(webView, 100);
        // "null" is what evaluateJavascript hands back when the script yields nothing; the share
        // then uses the built-in default subject and text.
        web().getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        Intent send = share();
        assertEquals("古诗文网app", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("古诗文网作为传承经典的网站"));
        // With checkActivities(true), startActivity throws for intents no activity resolves, so
        // the next tap takes the error path.
        shadowOf(App.getInstance()).checkActivities(true);
        tap(R.id.shareBtn);
        shadowOf(Looper.getMainLooper()).idle();
        // the host's ActivityNotFoundException names the intent's action
        assertEquals(Intent.ACTION_CHOOSER, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagesReachTheShareBridgeOnlyWhereTheOsLimitsThemToItsAnnotatedMethod() {
        // SDK 16 and 18 sit on either side of 17; the "local_obj" bridge must be present only from
        // 17 up.
        for (int sdk : new int[] {16, 18}) {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            WebView older = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.webView);
            assertEquals(sdk >= 17, shadowOf(older).getJavascriptInterface("local_obj") != null);
        }
    }

    @Test
    public void toolbarAndBackKeyMoveThroughTheHistory() {
        web().pushEntryToHistory(App.siteUrl);
        web().pushEntryToHistory(App.siteUrl + "view_1.aspx");
        tap(R.id.prevBtn);
        // The shadow counts goBack and goForward calls, so one tap shows as exactly one
        // invocation.
        assertEquals(1, web().getGoBackInvocations());
        tap(R.id.nextBtn);
        assertEquals(1, web().getGoForwardInvocations());
        // The back key is consumed and goes back in the WebView while history exists.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, web().getGoBackInvocations());
        webView.loadUrl(App.siteUrl + "view_2.aspx");
        tap(R.id.homeBtn);
        // Home loads siteUrl itself, whatever page is current.
        assertEquals(App.siteUrl, web().getLastLoadedUrl());
    }

    @Test
    public void randomLoadsAPoemTheSiteChose() throws Exception {
        tap(R.id.randomBtn);
        // The site answers on a worker thread, so the looper runs until a view_ page has been
        // loaded.
        assertTrue(Host.idleUntil(() -> web().getLastLoadedUrl().contains("view_")));
        // The page must be view_<id>.aspx for one of the three ids the site was given.
        assertTrue(web().getLastLoadedUrl().matches("http://app\\.poetry\\.example/view_(101|202|303)\\.aspx"));
    }

    @Test
    public void randomShowsANetworkFailureAndOnlyLogsABadAnswer() throws Exception {
        // With the site stopped the request cannot connect, which shows the network-failure toast.
        site.stop();
        tap(R.id.randomBtn);
        assertTrue(Host.idleUntil(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast())));
        // Clearing the toasts lets the null check below prove that the bad answer shows none.
        ShadowToast.reset();
        // An HTML body makes JSON parsing fail; that failure is only logged, and the WebView stays
        // on its first page.
        App.siteUrl = Host.serve("<html>busy</html>");
        tap(R.id.randomBtn);
        assertTrue(Host.idleUntil(() -> logged("cannot be converted to JSONArray")));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(site.url(), web().getLastLoadedUrl());
    }

    @Test
    public void analyticsFollowsTheScreen() throws Exception {
        // Debug mode makes the analytics agent log its calls, and those log lines are all this
        // test checks.
        MobclickAgent.setDebugMode(true);
        controller.pause();
        assertTrue(Host.idleUntil(() -> logged("onPause called")));
        controller.resume();
        // onResume starts the agent's session, which looks for the app key
        assertTrue(Host.idleUntil(() -> logged("UMENG_APPKEY")));
    }

    private static boolean logged(String text) {
        // Searches the captured log lines of every tag.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }
}
