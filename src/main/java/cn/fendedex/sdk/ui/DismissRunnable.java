/*
 * Dismisses the loading dialog and resets its show count on the UI thread, unless the dialog is
 * gone or its activity is finishing.
 */
package cn.fendedex.sdk.ui;

final class DismissRunnable implements Runnable {
	final DismissTask task;

	DismissRunnable(DismissTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		try {
			if (this.task.owner.dialog != null && !this.task.owner.activity.isFinishing()) {
				this.task.owner.showCount = 0;
				this.task.owner.dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
