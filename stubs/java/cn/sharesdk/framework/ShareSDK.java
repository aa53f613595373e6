/*
 * Stand-in for ShareSDK, a share service that no registry serves: sharing here goes through the
 * device's own share screen (see OnekeyShare), so there is nothing to set up.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
