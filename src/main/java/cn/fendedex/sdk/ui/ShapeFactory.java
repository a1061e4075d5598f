/*
 * Builds a rounded-rectangle drawable: a gradient whose two stops are both the fill color, so it
 * is effectively solid, with an 8 px corner radius and a 1 px stroke.
 */
package cn.fendedex.sdk.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;

public final class ShapeFactory {
	public static Drawable createRoundedDrawable(int fillColor, int strokeColor) {
		GradientDrawable drawable = new GradientDrawable(Orientation.BOTTOM_TOP, new int[] { fillColor, fillColor });
		drawable.setCornerRadius(8.0f);
		drawable.setStroke(1, strokeColor);
		return drawable;
	}
}
