/*
 * Root layout that tracks its measured size to detect orientation changes. The hosting Context
 * must be a WebBridge, and its default display supplies the first screen width and height. On each
 * measure pass it compares the new height with the previous one. When the height has changed and
 * the new width equals the stored screen height, it treats this as a rotation and swaps the stored
 * screen dimensions. Other size changes are only logged.
 */
package cn.fendedex.sdk.bridge;

import android.content.Context;
import android.view.Display;
import android.widget.RelativeLayout;

import cn.fendedex.sdk.log.Logger;

import java.util.ArrayList;

/**
 * 软键盘输入布局
 *
 */
public final class SoftKeyboardLayout extends RelativeLayout {

    private static final String TAG = "SoftKeyboardDetect";

    private int lastHeight = 0;

    private int lastWidth = 0;

    private WebBridge webBridge = null;

    private int screenHeight = 0;

    private int screenWidth = 0;

    private ArrayList<Object> pending = new ArrayList<>();

    public SoftKeyboardLayout(Context context) {
        super(context);
        // The cast throws ClassCastException if the layout is created with any Context that is not
        // a WebBridge.
        this.webBridge = (WebBridge) context;
        Display display = webBridge.getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec,
                                   int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Logger.debug(TAG, "onMeasure", "We are in our onMeasure method");
        // lastHeight is 0 only before the first measure, so the first pass never swaps. Example:
        // with a stored screen of 1080x1920, a height change with measured width 1920 matches
        // screenHeight, and the stored values become width 1920 and height 1080.
        if (lastHeight != 0 && lastHeight != height) {
            if (screenHeight == width) {
                int temp = screenHeight;
                screenHeight = screenWidth;
                screenWidth = temp;
                Logger.debug(TAG, "onMeasure", "orientation change");
            }
        }
        // These are stored after the check, so the next pass compares against this measurement.
        lastHeight = height;
        lastWidth = width;
    }


    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        Logger.debug(TAG, "onSizeChanged", "We are in our onSizeChanged method");
        super.onSizeChanged(w, h, oldw, oldh);
    }

}
