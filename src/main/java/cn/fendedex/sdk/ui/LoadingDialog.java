/*
 * Keeps one process-wide loading dialog: a dimmed full-screen overlay with a message, a spinning
 * icon and an optional cancel button, all built in code. show creates the instance on first use
 * and displays it. Later contexts are ignored until release clears the instance. hide and the
 * cancel button schedule a dismissal 700 ms later on a Timer, and a show inside that window
 * cancels it. DismissTask hands the dismissal to the UI thread through DismissRunnable. release
 * tears everything down, so the next show builds a new dialog for the activity it is given.
 */
package cn.fendedex.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Timer;

import cn.fendedex.sdk.util.IoUtils;

public final class LoadingDialog
{
	/**
	 * The shared instance: created lazily by show and cleared by release.
	 */
	private static LoadingDialog instance = null;
	/**
	 * Set to null only by release. Both showWith and DismissRunnable check it before use.
	 */
	Dialog dialog = null;
	private RelativeLayout rootLayout = null;
	/**
	 * Holds the cancel image. The button mode sets its visibility, and it is the view passed to
	 * the cancel listener.
	 */
	LinearLayout buttonLayout;
	private TextView messageView;
	private ImageView spinnerView;
	private BitmapDrawable spinnerDrawable;

	private RotateAnimation spinAnimation;
	private Timer timer;
	private BitmapDrawable cancelDrawable;
	/**
	 * The constructor casts the context, so it must be an Activity. Timed dismissal runs on this
	 * activity's UI thread.
	 */
	Activity activity;
	/**
	 * Counts the shows that actually displayed the dialog since the last timed dismissal. The
	 * first one resets the backdrop alpha.
	 */
	int showCount = 0;
	/**
	 * Replaced on every show, with null too, so only the latest caller hears about a cancel.
	 */
	View.OnClickListener cancelListener;

	public static synchronized void show(Context context, String message, View.OnClickListener listener, int buttonMode) {
		if (instance == null) instance = new LoadingDialog(context);
		instance.showWith(message, listener, buttonMode);
	}

	/**
	 * Does not hide immediately: the dismissal fires 700 ms later unless a show cancels it first.
	 */
	public static void hide() {
		if (instance == null) return;
		instance.scheduleDismiss();
	}

	/**
	 * Dismisses only while the activity is not finishing, then cancels the dialog. Cancelling the
	 * timer drops any pending DismissTask. A DismissRunnable already posted finds the dialog null
	 * and does nothing.
	 */
	public static void release() {
		if (instance == null) return;
		LoadingDialog obj = instance;
		if (obj.dialog != null) {
			if (obj.activity != null && !obj.activity.isFinishing()) obj.dialog.dismiss();
			obj.dialog.cancel();
			obj.dialog = null;
		}
		if (obj.timer != null) {
			obj.timer.purge();
			obj.timer.cancel();
		}
		instance = null;
	}

	private LoadingDialog(Context context) {
		// Throws ClassCastException if the context is not an Activity.
		activity = (Activity) context;
		rootLayout = new RelativeLayout(context);
		rootLayout.setBackgroundColor(0xFF000000);
		// An alpha of 60 out of 255 gives the full-screen backdrop a light dim.
		rootLayout.getBackground().setAlpha(60);
		RelativeLayout.LayoutParams outerLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		outerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		LinearLayout innerLayout = new LinearLayout(context);
		innerLayout.setBackgroundColor(0xFF000000);
		innerLayout.setOrientation(LinearLayout.HORIZONTAL);
		rootLayout.addView(innerLayout, outerLayoutParams);
		// Replaces the plain black background set above with a rounded, outlined black shape.
		innerLayout.setBackgroundDrawable(ShapeFactory.createRoundedDrawable(0xFF000000, 0xFF000000));
		LinearLayout.LayoutParams messageLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		messageLayoutParams.gravity = Gravity.CENTER;
		messageView = new TextView(context);
		messageView.setGravity(Gravity.CENTER);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		messageView.setText("正在加载...");
		// Text size in pixels after sp scaling; every margin and icon below is derived from it.
		// For example, 15 sp at scale 2 gives 30 px, so margins of 30 and 15 px.
		int textSize = (int)messageView.getTextSize();
		messageLayoutParams.setMargins(textSize, textSize/2, textSize, textSize/2);
		messageView.setTextColor(0xFFFFFFFF);
		innerLayout.addView(messageView, messageLayoutParams);
		LinearLayout.LayoutParams spinLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		spinLayoutParams.gravity = Gravity.CENTER;
		spinLayoutParams.setMargins(textSize/2, textSize/2, textSize/2, textSize/2);
		spinnerView = new ImageView(context);
		// The spinner side is 1.7 × text size, and loadScaledAsset multiplies again by density.
		// For example, 30 px × 1.7 = 51, then at density 2 that becomes 102 px.
		int dim = (int)(textSize*1.7f);
		spinnerDrawable = loadScaledAsset(context, "images/loadrefresh.png", dim, dim);
		spinnerView.setBackgroundDrawable(spinnerDrawable);
		innerLayout.addView(spinnerView, spinLayoutParams);
		LinearLayout.LayoutParams cancelLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		cancelLayoutParams.gravity = Gravity.CENTER;
		buttonLayout = new LinearLayout(context);
		innerLayout.addView(buttonLayout, cancelLayoutParams);
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		cancelParams.gravity = Gravity.CENTER;
		cancelParams.setMargins(textSize, textSize/2, textSize, textSize/2);
		ImageView cancelView = new ImageView(context);
		cancelDrawable = loadScaledAsset(context, "images/loadcancel.png", 
				textSize*2, textSize*2);
		cancelView.setBackgroundDrawable(cancelDrawable);
		buttonLayout.addView(cancelView, cancelParams);
		// The click target is the whole button layout, not only the image.
		buttonLayout.setOnClickListener(new CancelClickListener(this, this, context));
		dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		// The back key and outside touches cannot close it; only the scheduled dismissal or
		// release can.
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(rootLayout);
		timer = new Timer();
		// Turns about its center: one turn every 800 ms, repeated forever.
		spinAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		spinAnimation.setDuration(800);
		spinAnimation.setInterpolator(new LinearInterpolator());
		spinAnimation.setRepeatCount(Animation.INFINITE);
		spinnerView.startAnimation(spinAnimation);
	}

	private synchronized void showWith(String message, View.OnClickListener listener, int buttonMode) {
		// Cancels any pending dismissal, so a show that arrives within 700 ms of hide keeps the
		// dialog up.
		timer.cancel();
		try {
			if (dialog != null && !activity.isFinishing()) {
				if (!dialog.isShowing()) {
					dialog.show();
					spinnerView.startAnimation(spinAnimation);
					++showCount;
					if (showCount == 1) {
						rootLayout.getBackground().setAlpha(60);
					}
				}
				// mode 2 shows the cancel button
				if (buttonMode == 2) {
					buttonLayout.setVisibility(View.VISIBLE);
				} else {
					buttonLayout.setVisibility(View.GONE);
				}
				// The message and button mode are updated even when the dialog is already showing.
				messageView.setText(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Assigned outside the try, so the listener is replaced even when the dialog could not be
		// shown.
		cancelListener = listener;
	}

	/**
	 * Each call replaces the timer and restarts the 700 ms delay. Repeated hides therefore
	 * collapse into a single dismissal 700 ms after the last one.
	 */
	final synchronized void scheduleDismiss() {
		timer.cancel();
		timer = new Timer();
		timer.schedule(new DismissTask(this), 700);
	}

	/**
	 * Any exception is printed and yields null. The stream is closed in every case.
	 */
	private static BitmapDrawable loadAsset(Context context, String path) {
		InputStream in = null;
		try {
			in = context.getAssets().open(path);
			return new BitmapDrawable(in);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(in);
		}
		return null;
	}

	/**
	 * Returns null when the asset failed to load, which leaves the view without a background. Both
	 * sides are multiplied by density and rounded. Note the parameter order: height, then width.
	 */
	private static BitmapDrawable loadScaledAsset(Context context, String path, int height, int width) {
		BitmapDrawable d = loadAsset(context, path);
		if (d == null) return null;
		Bitmap b = d.getBitmap();
		float scale = context.getResources().getDisplayMetrics().density;
		b = Bitmap.createScaledBitmap(b, (int)(width*scale+0.5f), (int)(height*scale+0.5f), true);
		return new BitmapDrawable(b);
	}
}
