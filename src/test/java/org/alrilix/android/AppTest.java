/*
 * Checks what App sets up when Robolectric creates it: the Cache folder with its takephoto and
 * share subfolders, a copy of the bundled logo500.jpg at shareImgPath written off the main thread,
 * a web cache path inside the app cache path, and a version checker.
 */
package org.alrilix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void onCreateMakesTheCacheFoldersAndCopiesTheShareImage() throws Exception {
        App app = App.getInstance();
        assertTrue(App.CACHE.endsWith("/Cache/"));
        for (String dir : new String[] {"", "takephoto/", "share/"}) {
            assertTrue(dir, new File(App.CACHE + dir).isDirectory());
        }
        File share = new File(App.shareImgPath);
        assertTrue(Host.idleUntil(share::exists));
        byte[] logo;
        try (InputStream in = app.getAssets().open("logo500.jpg")) {
            logo = in.readAllBytes();
        }
        // A second wait on the length is needed because the file exists before the copy finishes,
        // so existence alone can leave it partly written.
        assertTrue(Host.idleUntil(() -> share.length() == logo.length));
        assertArrayEquals(logo, Files.readAllBytes(share.toPath()));
        assertTrue(App.webCachePath.startsWith(App.appCachePath));
        assertNotNull(app.vChecker);
    }
}
