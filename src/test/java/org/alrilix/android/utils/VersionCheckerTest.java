/*
 * Tests VersionChecker through MainActivity's start. setUp makes a 100000-byte update file, names
 * the download path App.CACHE + "app.apk", gives the installed package two signers, and gets the
 * notification shadow. check builds MainActivity against a site and runs until the check ends or
 * offers an update. installsUpdate accepts the offer, steps the looper until the download begins,
 * waits for its notification to clear, and reports whether an install intent followed.
 */
package org.alrilix.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.Process;

import java.io.File;
import java.util.Arrays;

import org.alrilix.android.App;
import org.alrilix.android.Host;
import org.alrilix.android.MainActivity;
import org.alrilix.android.site.PoetrySite;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckerTest {
    private static final String PACKAGE = "org.alrilix.android";
    private final Signature signerA = new Signature("0a0a");
    private final Signature signerB = new Signature("0b0b");
    private File update;
    private String apk;
    private ShadowPackageManager packages;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        update = Host.updateFile(100000);
        apk = App.CACHE + "app.apk";
        packages = shadowOf(App.getInstance().getPackageManager());
        // These are the installed package's signers, which each downloaded archive is compared
        // against.
        packages.getInternalMutablePackageInfo(PACKAGE).signatures = new Signature[] {signerA, signerB};
        notifications = shadowOf((NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Starts the app's main screen against siteUrl and runs it until the check ends or offers an update. */
    private AlertDialog check(String siteUrl) throws Exception {
        // Clearing earlier dialogs makes a null result mean that this check showed none.
        ShadowAlertDialog.reset();
        App.siteUrl = siteUrl;
        Robolectric.buildActivity(MainActivity.class).setup();
        VersionChecker checker = App.getInstance().vChecker;
        assertTrue(Host.idleUntil(() -> !checker.isChecking || ShadowAlertDialog.getLatestAlertDialog() != null));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Accepts the update from a site with version 2 and says whether the download was installed. */
    private boolean installsUpdate() throws Exception {
        AlertDialog dialog = check(new PoetrySite(Arrays.asList("1"), 2, update).url());
        assertEquals("软件更新", shadowOf(dialog).getTitle());
        // The offer cannot be cancelled; only its buttons end it.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the dialog hands the click to the main thread: run up to it, before the download answers
        while (App.getInstance().vChecker.isChecking) {
            // Stepping one task at a time stops as soon as the click clears isChecking, so the
            // download's notification can still be counted below.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(1, notifications.size());
        // The notification goes away once the download ends, in both outcomes.
        assertTrue(Host.idleUntil(() -> notifications.size() == 0));
        assertFalse(new File(apk).exists());
        // The install intent is started from the App context, so it is read from App's shadow.
        Intent install = shadowOf(App.getInstance()).getNextStartedActivity();
        if (install == null) {
            return false;
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file://" + apk, install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Starting the install also kills the app's own process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        return true;
    }

    private static PackageInfo archive(String packageName, Signature... signers) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = signers;
        return info;
    }

    @Test
    public void aNewerVersionIsDownloadedAndInstalledWhenItsSignersMatch() throws Exception {
        // The archive lists the same signers in the other order and still installs, so their order
        // is not compared.
        packages.setPackageArchiveInfo(apk, archive(PACKAGE, signerB, signerA));
        assertTrue(installsUpdate());
    }

    @Test
    public void aDownloadOfAnotherPackageOrSignerIsDeleted() throws Exception {
        // the host can't read the archive's certificates
        assertFalse(installsUpdate());
        // A different package name fails even with the full signer set.
        packages.setPackageArchiveInfo(apk, archive("org.other.app", signerA, signerB));
        assertFalse(installsUpdate());
        // A subset of the installed signers is not enough, and the next case shows that no signers
        // at all fails too.
        packages.setPackageArchiveInfo(apk, archive(PACKAGE, signerA));
        assertFalse(installsUpdate());
        packages.setPackageArchiveInfo(apk, archive(PACKAGE));
        assertFalse(installsUpdate());
    }

    @Test
    public void laterClosesTheOfferAndNoNewerVersionGetsNone() throws Exception {
        AlertDialog dialog = check(new PoetrySite(Arrays.asList("1"), 2, update).url());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative click is posted, so the looper runs before the dialog state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(App.getInstance().vChecker.isChecking);
        assertEquals(0, notifications.size());
        for (int version : new int[] {1, 0}) {
            // Versions 1 and 0 both give no offer.
            assertNull(check(new PoetrySite(Arrays.asList("1"), version, update).url()));
        }
        // The version compared against is the installed versionName, "1.0".
        assertEquals("1.0", App.getInstance().vChecker.versionName);
    }

    @Test
    public void noVersionNoUrlBadJsonOrAFailureEndTheCheckQuietly() throws Exception {
        PoetrySite stopped = new PoetrySite(Arrays.asList("1"), 2, update);
        stopped.stop();
        // In turn: a body with no version, a null version, a version with nothing else, and text
        // that isn't JSON; each must end the check with no dialog.
        for (String body : new String[] {"{}", "{\"version\": null}", "{\"version\": 9}", "<html>"}) {
            assertNull(body, check(Host.serve(body)));
        }
        // An unreachable site also ends the check with no dialog.
        assertNull(check(stopped.url()));
    }
}
