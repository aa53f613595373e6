/*
 * Checks that Ctoast shows short and long toasts and skips empty text, and that Clog writes its
 * line at INFO level under the "mydebug" tag.
 */
package org.alrilix.android.utils;

import static org.junit.Assert.assertEquals;

import android.util.Log;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CtoastTest {

    @Test
    public void toastsShowShortOrLongAndNothingForEmptyText() {
        Ctoast.show("短");
        assertEquals("短", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        Ctoast.showLong("长");
        assertEquals("长", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        Ctoast.show("");
        Ctoast.showLong("");
        // Only the two non-empty calls are counted, because empty text shows no toast at either
        // length.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void logLinesGoUnderTheDebugTag() {
        Clog.log("hello");
        // Only the last entry under the tag is read, so earlier lines logged under that tag don't
        // affect the check.
        ShadowLog.LogItem last = ShadowLog.getLogsForTag("mydebug").get(ShadowLog.getLogsForTag("mydebug").size() - 1);
        assertEquals("hello", last.msg);
        assertEquals(Log.INFO, last.type);
    }
}
