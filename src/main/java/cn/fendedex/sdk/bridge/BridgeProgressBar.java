/*
 * Gives a horizontal progress bar its own look and a delayed hide step. setupStyle builds a
 * three-layer drawable (a gray gradient background plus two left-anchored clipped gradients),
 * applies it and starts the view hidden. Each setProgress call with a value from 0 to 99 posts
 * progressRunnable to the view's message queue. Any other value schedules a HideTask on a shared
 * Timer instead. Both setProgress and scheduleHide synchronize on this instance, so swapping the
 * pending hide task cannot interleave between callers.
 */
package cn.fendedex.sdk.bridge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;

import java.util.Timer;
import java.util.TimerTask;

public class BridgeProgressBar extends ProgressBar {
    /**
     * One Timer serves every hide task of this bar; java.util.Timer runs its tasks on its own
     * background thread, not on the UI thread.
     */
    private Timer timer = new Timer();
    private Runnable progressRunnable = new ProgressRunnable(this);
    Runnable resetRunnable = new ResetRunnable(this);
    /**
     * Holds the most recently scheduled hide task so the next scheduleHide can cancel it; it stays
     * null until the first value outside 0 to 99 arrives.
     */
    private TimerTask hideTask = null;

    public BridgeProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupStyle();
    }

    public BridgeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupStyle();
    }

    private void setupStyle() {
        setIndeterminate(false);
        // The minimum height is in pixels, so the bar is at least 5 px tall on every screen
        // density.
        setMinimumHeight(5);
        int[] bgColors = {Color.parseColor("#ffaaaaaa"), Color.parseColor("#ff999999"), Color.parseColor("#ff666666")};
        GradientDrawable bgRect = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, bgColors);
        bgRect.setCornerRadius(0.0f);
        int[] progressColors = {Color.parseColor("#ffBFFF00"), Color.parseColor("#ffFFBF00"), Color.parseColor("#ffFFBF00")};
        GradientDrawable progressRect = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, progressColors);
        progressRect.setCornerRadius(0.0f);
        // A ClipDrawable with LEFT gravity and HORIZONTAL orientation reveals its gradient from
        // the left edge in proportion to its level, which ProgressBar sets from the progress
        // value.
        ClipDrawable clipProgressRect = new ClipDrawable(progressRect, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        int[] secondaryColors = {Color.parseColor("#fff14118"), Color.parseColor("#fff14118"), Color.parseColor("#fff14118")};
        GradientDrawable progressSecRect = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, secondaryColors);
        progressSecRect.setCornerRadius(0.0f);
        ClipDrawable clipProgressSecRect = new ClipDrawable(progressSecRect, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        LayerDrawable layerProgressBarDrawable = new LayerDrawable(new Drawable[]{bgRect, clipProgressRect, clipProgressSecRect});
        // The layer ids are crossed on purpose of the code as written: primary progress draws with
        // the third gradient, which is the top layer, and secondary progress draws with the second
        // gradient.
        layerProgressBarDrawable.setDrawableByLayerId(android.R.id.progress, clipProgressSecRect);
        layerProgressBarDrawable.setDrawableByLayerId(android.R.id.secondaryProgress, clipProgressRect);
        layerProgressBarDrawable.setDrawableByLayerId(android.R.id.background, bgRect);
        setProgressDrawable(layerProgressBarDrawable);
        // Every instance starts hidden, and nothing in setupStyle makes it visible again.
        setVisibility(View.GONE);
    }

    @Override
    public synchronized void setProgress(int i) {
        // For example, 0 and 99 both post progressRunnable, while 100 or -1 schedule the hide
        // task. Either way, super.setProgress still runs with the raw value.
        if (i >= 0 && i < 100) {
            post(this.progressRunnable);
        } else {
            scheduleHide();
        }
        super.setProgress(i);
    }

    // Replaces any pending hide task with a new one that runs after 400 ms.
    private synchronized void scheduleHide() {
        // Cancelling first means a burst of out-of-range values fires only one task, 400 ms after
        // the last call.
        if (this.hideTask != null) {
            this.hideTask.cancel();
        }
        this.hideTask = new HideTask(this);
        this.timer.schedule(this.hideTask, 400L);
    }
}
