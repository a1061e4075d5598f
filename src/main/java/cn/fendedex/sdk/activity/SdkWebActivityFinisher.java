/*
 * Runnable that SdkWebActivity.onPageUpdated posts to the UI thread; running it calls
 * disableLoading() on the target activity.
 */
package cn.fendedex.sdk.activity;

final class SdkWebActivityFinisher implements Runnable {
	final SdkWebActivity activity;
	private final SdkWebActivity target;
	
	SdkWebActivityFinisher(SdkWebActivity activity, SdkWebActivity target) {
		this.activity = activity;
		this.target = target;
	}

	@Override
	public final void run() {
		target.disableLoading();
	}
}
