/*
 * Gives the touched view focus on press or release when it lacks it, then lets the web view's
 * MoveBlockTouchListener decide whether the event is consumed.
 */
package cn.fendedex.sdk.bridge;

import android.view.MotionEvent;
import android.view.View;

final class FocusOnTouchListener implements View.OnTouchListener{
	final ConfiguredWebView webView;

	FocusOnTouchListener(ConfiguredWebView webView) {
		this.webView = webView;
	}

	public final boolean onTouch(View view, MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			if(!view.hasFocus()) {
				view.requestFocus();
			}
         break;
       default:
         break;
		}
		return webView.touchFilter.onTouch(view, event);
	}

}
