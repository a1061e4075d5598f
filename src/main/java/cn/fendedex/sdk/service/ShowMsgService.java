/*
 * Shows a single floating, system-level banner across the top of the screen, holding message text
 * and a close label. Start intents drive it entirely. The "type" extra picks the action: show or
 * hide an existing banner, remove it and stop the service, or otherwise build a new banner from
 * "show_text" and "url" when none is shown. The banner's two labels delegate to
 * MessageOpenClickListener and MessageCloseClickListener. These read openType and call
 * removeMessageView, which clears messageLayout and visible together.
 */
package cn.fendedex.sdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ShowMsgService extends Service {

    /**
     * 是否显示
     */
    private boolean visible;
    /**
     * 用于控制在屏幕上添加或移除悬浮窗
     */
    private WindowManager windowManager;

    /**
     * Non-null once a banner has been built. removeMessageView sets it back to null.
     */
    private RelativeLayout messageLayout;

    private WindowManager.LayoutParams layoutParams;

    /**
     * The latest start intent. It is read only within the same onStartCommand call.
     */
    private Intent intent;

    /**
     * 点击消息后的处理方式(1:在webActivity中打开url, 其他:打开或下载助手）
     */
    int openType;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressWarnings("deprecation")
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process was killed delivers no intent: there is nothing to show.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        this.intent = intent;
        // A missing type is treated as empty, so it falls through to the build-banner branch.
        String type = intent.getStringExtra("type") == null ? "" : intent.getStringExtra("type");
        // Overwritten by every start intent, including show and hide ones, so a later tap uses the
        // most recent value. A missing extra gives 0, which selects the assistant path.
        openType = intent.getIntExtra("open_type", 0);
        if ("show_msg".equals(type)) {
            // Show and hide only toggle the visibility of an existing banner. With no banner they
            // do nothing.
            if (messageLayout != null) {
                messageLayout.setVisibility(View.VISIBLE);
            }
        } else if ("hide_msg".equals(type)) {
            if (messageLayout != null) {
                messageLayout.setVisibility(View.GONE);
            }
        } else if ("stop_msg_service".equals(type)) {
            removeMessageView();
            this.stopSelf();
        } else {
            String msgText = this.intent.getStringExtra("show_text");
            String url = this.intent.getStringExtra("url");
            // Missing or blank text builds nothing.
            if (msgText != null && !"".equals(msgText.trim())) {
                // While a banner is attached, new text is ignored rather than replacing it.
                if (!visible) {
                    windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                    layoutParams = new WindowManager.LayoutParams();
                    // 设置好悬浮窗的参数
                    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 系统级窗口
                    layoutParams.format = PixelFormat.RGBA_8888;
                    layoutParams.gravity = Gravity.TOP;

                    layoutParams.x = 0;
                    layoutParams.y = toPx(10);
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    windowManager.getDefaultDisplay().getMetrics(outMetrics);
                    int screenWidth = outMetrics.widthPixels;
                    // The width leaves 10 dp on each side. For example, 1080 px at density 3 gives
                    // 1080 − 60 = 1020 px.
                    layoutParams.width = screenWidth - toPx(20);
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    // Not focusable and not touch-modal, so key input and touches outside the
                    // banner reach the app beneath. NO_LIMITS lets the window extend past the
                    // screen decorations.
                    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

                    GradientDrawable background = new GradientDrawable();
                    background.setColor(0x99000000);
                    background.setCornerRadius(toPx(8));

                    // The pressed state is listed first so it takes precedence: the first color
                    // applies while pressed, the second otherwise.
                    int[] colors = new int[]{0xFF169ADA, 0xFFF14118};
                    int[][] states = new int[2][];
                    states[0] = new int[]{android.R.attr.state_pressed};
                    states[1] = new int[]{android.R.attr.state_enabled};
                    ColorStateList colorStateList = new ColorStateList(states, colors);

                    TextView msgTextView = new TextView(this);
                    msgTextView.setText(msgText);
                    msgTextView.setGravity(Gravity.CENTER);
                    msgTextView.setTextColor(colorStateList);
                    msgTextView.setTextSize(16);
                    // The 60 dp right padding keeps the centered text clear of the close label,
                    // which is aligned to the right edge.
                    msgTextView.setPadding(toPx(5), toPx(15), toPx(60), toPx(15));
                    RelativeLayout.LayoutParams msgTextViewLayoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    msgTextViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    msgTextView.setLayoutParams(msgTextViewLayoutParams);
                    msgTextView.setOnClickListener(new MessageOpenClickListener(this, url));

                    TextView msgCloseTextView = new TextView(this);
                    msgCloseTextView.setText("关闭");
                    msgCloseTextView.setGravity(Gravity.CENTER_VERTICAL);
                    msgCloseTextView.setTextColor(colorStateList);
                    msgCloseTextView.setTextSize(16);
                    msgCloseTextView.setPadding(toPx(20), 0, toPx(20), 0);
                    RelativeLayout.LayoutParams msgCloseTextViewLayoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    msgCloseTextViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    msgCloseTextViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    msgCloseTextView.setLayoutParams(msgCloseTextViewLayoutParams);
                    msgCloseTextView.setOnClickListener(new MessageCloseClickListener(this));

                    messageLayout = new RelativeLayout(this);
                    RelativeLayout.LayoutParams messageLayoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.FILL_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    messageLayout.setLayoutParams(messageLayoutParams);
                    messageLayout.setBackgroundDrawable(background);
                    messageLayout.addView(msgTextView);
                    messageLayout.addView(msgCloseTextView);

                    // Attaching the view shows the banner. Setting visible afterwards blocks
                    // further builds until removeMessageView runs.
                    windowManager.addView(messageLayout, layoutParams);
                    visible = true;
                }
            }

        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Converts dp to pixels, rounding to nearest. For example, 10 dp at density 2.75 gives
     * (int)(27.5 + 0.5) = 28.
     */
    private int toPx(int dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void onDestroy() {
        // Detaches the banner so it does not stay on screen after the service ends.
        removeMessageView();
        super.onDestroy();
    }

    /**
     * Does nothing when no banner exists. A close click followed by onDestroy therefore removes
     * the view only once.
     */
    final void removeMessageView() {
        if (messageLayout != null) {
            windowManager.removeView(messageLayout);
            messageLayout = null;
            visible = false;
        }
    }

}
