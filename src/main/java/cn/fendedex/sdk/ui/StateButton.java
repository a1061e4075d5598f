/*
 * Button with a rounded fill that changes color while pressed. Its enabled flag is repurposed as
 * visibility: disabling hides it with GONE, and enabling shows it.
 */
package cn.fendedex.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Button;

import cn.fendedex.sdk.config.SdkHelper;

public final class StateButton extends Button {
    /**
     * Kept separately from View's own enabled state. setEnabled never calls super, so the view
     * stays clickable while hidden or shown.
     */
    private boolean enabled=true;
    public int fillColor = Color.parseColor("#f14118");
    public int pressedColor = Color.parseColor("#96280e");
    public int strokeColor = Color.parseColor("#f14118");
    private boolean busy = false;

    public StateButton(Context context) {
        super(context);
        this.setTextColor(Color.WHITE);
        setPadding(SdkHelper.dipToPx(15), SdkHelper.dipToPx(2), SdkHelper.dipToPx(12), SdkHelper.dipToPx(2));
        // Field initializers have already run here, so the colors are the defaults. Changing the
        // public fields later does not restyle the background.
        Drawable normalDrawable = ShapeFactory.createRoundedDrawable(fillColor, strokeColor);
        Drawable pressedDrawable = ShapeFactory.createRoundedDrawable(pressedColor, strokeColor);
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[] {-android.R.attr.state_enabled}, normalDrawable);
        stateDrawable.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
        this.setBackgroundDrawable(stateDrawable);
    }


    @Override
	public void setEnabled(boolean enabled) {
    	this.enabled=enabled;
    	// GONE removes the button from layout as well as hiding it.
    	if(this.enabled)this.setVisibility(View.VISIBLE);
    	else this.setVisibility(View.GONE);
	}


	/**
	 * Overrides View.isEnabled, so framework code asking whether the view is enabled sees only
	 * this flag.
	 */
	public boolean isEnabled() {
		return enabled;
	}
}
