/*
 * Timer task that, when it fires on the timer thread, posts a DismissRunnable to the activity's UI
 * thread.
 */
package cn.fendedex.sdk.ui;

import java.util.TimerTask;

final class DismissTask extends TimerTask {
	final LoadingDialog owner;

	DismissTask(LoadingDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.activity.runOnUiThread(new DismissRunnable(this));
	}
}
