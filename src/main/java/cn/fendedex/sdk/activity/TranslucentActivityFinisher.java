/*
 * Runnable posted to the UI thread by SdkWebActivityTranslucent.onPageUpdated; running it calls
 * disableLoading() on the stored target activity.
 */
package cn.fendedex.sdk.activity;

final class TranslucentActivityFinisher implements Runnable {
	final SdkWebActivityTranslucent activity;
	private final SdkWebActivityTranslucent target;
	
	TranslucentActivityFinisher(SdkWebActivityTranslucent activity, SdkWebActivityTranslucent target) {
		this.activity = activity;
		this.target = target;
	}

	@Override
	public final void run() {
		target.disableLoading();
	}
}
