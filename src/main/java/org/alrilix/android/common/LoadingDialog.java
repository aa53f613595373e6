/*
 * A dialog whose only content is a ProgressBar spinner, styled by the theme the caller passes in.
 */
package org.alrilix.android.common;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * The spinner shown while a page loads.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        setContentView(new ProgressBar(context));
    }
}
