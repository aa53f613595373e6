/*
 * A runnable walkthrough with no assertions: it points App.siteUrl at a local PoetrySite, launches
 * MainActivity, and runs the main looper until the update check ends or shows a dialog. It then
 * prints the WebView's last loaded URL, each toolbar button by resource name, and the update
 * dialog's title and message.
 */
package org.alrilix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Arrays;

import org.alrilix.android.site.PoetrySite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: Robolectric, the app's host here, creates App and the launcher MainActivity against
 * the site stand-in, and this prints what the main screen then holds.
 * Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Three poem ids, the version the site reports, and a 4096-byte update file.
        PoetrySite site = new PoetrySite(Arrays.asList("1", "2", "3"), 2, Host.updateFile(4096));
        App.siteUrl = site.url();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Either condition ends the wait, because an offered update leaves isChecking set while
        // its dialog waits for a tap; waiting on isChecking alone would run out the full ten
        // seconds.
        Host.idleUntil(() -> !App.getInstance().vChecker.isChecking || ShadowAlertDialog.getLatestAlertDialog() != null);

        WebView webView = main.findViewById(R.id.webView);
        System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
        // The toolbar is taken as the parent of the previous button, so every view in that parent
        // is listed.
        ViewGroup toolbar = (ViewGroup) main.findViewById(R.id.prevBtn).getParent();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View button = toolbar.getChildAt(i);
            System.out.println("toolbar: " + main.getResources().getResourceEntryName(button.getId()));
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("update check: " + (dialog == null ? "no newer version"
                : shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage()));
        site.stop();
    }
}
