/*
 * Builds and shows an info-icon alert with a title, a message and a positive and a negative
 * button, each with its own label and listener. The alert is attached to the activity on top of
 * ActivityStack. SdkHelper posts it to the main handler so it runs on the main thread.
 */
package cn.fendedex.sdk.config;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class AlertRunnable implements Runnable {
    private final String message;
    private final String negativeText;
    private final DialogInterface.OnClickListener negativeListener;
    private final String positiveText;
    private final DialogInterface.OnClickListener positiveListener;
    private final String title;

    AlertRunnable(String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener) {
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.positiveListener = positiveListener;
        this.negativeText = negativeText;
        this.negativeListener = negativeListener;
    }

    @Override
    public final void run() {
        // ActivityStack.current() peeks the stack, which throws EmptyStackException when no
        // activity has been pushed, so at least one must be on the stack when this runs.
        new AlertDialog.Builder(ActivityStack.current()).setTitle(this.title).setMessage(this.message).setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(this.positiveText, this.positiveListener).setNegativeButton(this.negativeText, this.negativeListener).show();
    }
}
