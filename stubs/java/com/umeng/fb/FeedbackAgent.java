/*
 * Stand-in for Umeng's feedback service, which no registry serves: the feedback screen is the
 * device's own send screen.
 */
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void startFeedbackActivity() {
        context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain"), null));
    }
}
