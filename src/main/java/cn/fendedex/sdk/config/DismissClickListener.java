/*
 * Click listener with an empty body; AlertDialog still dismisses itself when the button is
 * pressed.
 */
package cn.fendedex.sdk.config;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
