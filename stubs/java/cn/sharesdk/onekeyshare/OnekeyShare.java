/*
 * Stand-in for ShareSDK's one-key share panel, a share service that no registry serves. show() hands
 * the title and text to the device's own share screen, under the site's name; that screen takes
 * nothing else, so the other setters keep nothing.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
    private String title;
    private String text;
    private String site;
    private PlatformActionListener callback;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
    }

    public void setUrl(String url) {
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setSilent(boolean silent) {
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text);
        try {
            context.startActivity(Intent.createChooser(send, site));
        } catch (RuntimeException e) {
            callback.onError(null, 0, e);
            return;
        }
        // onComplete fires as soon as the share screen opens, with a null platform, action 0 and
        // an empty map, unlike ShareSDK, which reports once the chosen platform's share has ended.
        callback.onComplete(null, 0, new HashMap<String, Object>());
    }
}
