/*
 * Click handler for the header's back button: any click calls finish() on the held activity.
 */
package cn.fendedex.sdk.activity;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
	final SdkWebActivity activity;
	
	BackClickListener(SdkWebActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
