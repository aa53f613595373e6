/*
 * Exercises the Mine screen and the in-app browser it opens. openMine builds a MainActivity
 * against a one-poem site, waits out the version check, stops the site, taps the Mine button, and
 * builds MineActivity from the intent MainActivity started, so every test enters the way the app
 * does. The tests then tap entries and inspect the started intents, build BowserActivity from
 * those intents, or check the files that clear cache removes.
 */
package org.alrilix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.alrilix.android.site.PoetrySite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {

    /** Opens the Mine screen from the main screen's Mine button, as the app does. */
    private MineActivity openMine() throws Exception {
        PoetrySite site = new PoetrySite(Arrays.asList("1"), 1, Host.updateFile(0));
        App.siteUrl = site.url();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Host.idleUntil(() -> !App.getInstance().vChecker.isChecking));
        // The site is stopped as soon as the check ends, since openMine can run more than once in
        // a test and each call makes a new site.
        site.stop();
        main.findViewById(R.id.mineBtn).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MineActivity.class.getName(), open.getComponent().getClassName());
        // Opening the Mine screen uses the push_left_in enter animation.
        assertEquals(R.anim.push_left_in, shadowOf(main).getPendingTransitionEnterAnimationResourceId());
        return Robolectric.buildActivity(MineActivity.class, open).setup().get();
    }

    private static Intent startedBy(MineActivity mine, int button) {
        mine.findViewById(button).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, and it returns null if
        // the tap started nothing.
        return shadowOf(mine).getNextStartedActivity();
    }

    @Test
    public void showsTheVersionAndItsBackButtonClosesIt() throws Exception {
        MineActivity mine = openMine();
        // The label shows the versionName "1.0", which VersionCheckerTest also asserts.
        assertEquals("版本号: 1.0", ((TextView) mine.findViewById(R.id.versionLabel)).getText().toString());
        TextView back = mine.findViewById(R.id.backBtn);
        int blue = mine.getResources().getColor(R.color.link_blue);
        int pressed = mine.getResources().getColor(R.color.black_55);
        assertEquals(blue, back.getCurrentTextColor());
        // Touch down switches the back label to the pressed colour and touch up restores the
        // normal one.
        back.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(pressed, back.getCurrentTextColor());
        back.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(blue, back.getCurrentTextColor());
        // A View posts its click on touch up, so the looper must run before the finish can be
        // seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mine.isFinishing());
        assertEquals(R.anim.push_right_out, shadowOf(mine).getPendingTransitionExitAnimationResourceId());

        // A second Mine screen covers the hardware back-key path.
        MineActivity again = openMine();
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
    }

    @Test
    public void entriesOpenTheInAppBrowserOnTheirPages() throws Exception {
        MineActivity mine = openMine();
        int[] buttons = {R.id.poemBtn, R.id.senseBtn, R.id.bookBtn, R.id.aboutBtn, R.id.reliefBtn};
        // Buttons and pages pair by index: the i-th button must open BowserActivity with the i-th
        // page as its "url" extra.
        String[] pages = {"user/collect.aspx?type=s", "user/collect.aspx?type=m", "user/collect.aspx?type=d",
                "about.aspx", "mianze.aspx"};
        for (int i = 0; i < buttons.length; i++) {
            Intent open = startedBy(mine, buttons[i]);
            assertEquals(BowserActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(pages[i], open.getStringExtra("url"));
            BowserActivity browser = Robolectric.buildActivity(BowserActivity.class, open).setup().get();
            // BowserActivity sets a WebView made in code as its content, so the WebView is found
            // as the first child of android.R.id.content instead of by id.
            WebView webView = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(App.siteUrl + pages[i], shadowOf(webView).getLastLoadedUrl());
        }
        // Opening entries leaves the Mine screen running beneath the browser.
        assertFalse(mine.isFinishing());
    }

    @Test
    public void theBrowserKeepsLinksAndGoesBackBeforeClosing() throws Exception {
        Intent open = startedBy(openMine(), R.id.aboutBtn);
        BowserActivity browser = Robolectric.buildActivity(BowserActivity.class, open).setup().get();
        WebView webView = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView web = shadowOf(webView);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        String link = App.siteUrl + "view_1.aspx";
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, link));
        assertEquals(link, web.getLastLoadedUrl());
        // With two entries the first back press finds history; after it the first entry is
        // current, so the second press closes the browser.
        web.pushEntryToHistory(App.siteUrl + "about.aspx");
        web.pushEntryToHistory(link);
        KeyEvent backKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_BACK, backKey));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(browser.isFinishing());
        assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_BACK, backKey));
        assertTrue(browser.isFinishing());
        // Closing the browser uses the push_right_out exit animation.
        assertEquals(R.anim.push_right_out, shadowOf(browser).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void suggestOpensTheSendScreen() throws Exception {
        Intent chooser = startedBy(openMine(), R.id.suggestBtn);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Only the chooser and the ACTION_SEND action inside it are checked, not the mail
        // contents.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void clearCacheDeletesTheWebViewDatabasesAndCacheFoldersWithTheirFiles() throws Exception {
        MineActivity mine = openMine();
        File webCache = new File(App.webCachePath);
        // mkdirs returns true only if it creates the folder, so a folder left over from another
        // test fails here.
        assertTrue(webCache.mkdirs());
        File[] cached = {new File(webCache, "page.db"), new File(App.appCachePath, "share.tmp")};
        for (File file : cached) {
            assertTrue(file.createNewFile());
        }
        File[] databases = {mine.getDatabasePath("webview.db"), mine.getDatabasePath("webviewCache.db")};
        for (File database : databases) {
            // The databases folder may not exist yet; the result is ignored because it may already
            // exist.
            database.getParentFile().mkdirs();
            assertTrue(database.createNewFile());
        }
        mine.findViewById(R.id.clearCacheBtn).performClick();
        for (File database : databases) {
            assertFalse(database.getName(), database.exists());
        }
        for (File file : cached) {
            assertFalse(file.getName(), file.exists());
        }
        // The web cache folder itself is removed, not just emptied.
        assertFalse(webCache.exists());
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
    }
}
