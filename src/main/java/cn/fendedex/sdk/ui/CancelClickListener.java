/*
 * Handles the loading dialog's cancel button. It schedules the delayed dismissal, then forwards
 * the click, with the button layout as the view, to the listener given to show, if any.
 */
package cn.fendedex.sdk.ui;

import android.content.Context;
import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	final LoadingDialog owner;
	private final LoadingDialog dialog;
	private final Context context;

	CancelClickListener(LoadingDialog owner, LoadingDialog dialog, Context context) {
		this.owner = owner;
		this.dialog = dialog;
		this.context = context;
	}

	@Override
	public final void onClick(View view) {
		dialog.scheduleDismiss();
		if (owner.cancelListener != null) owner.cancelListener.onClick(owner.buttonLayout);
	}
}
