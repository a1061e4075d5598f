/*
 * Consumes drag events only while moveBlockEnabled is false. With its default of true, every event
 * passes through to the web view.
 */
package cn.fendedex.sdk.bridge;

import android.view.MotionEvent;
import android.view.View;

final class MoveBlockTouchListener implements View.OnTouchListener{
	/**
	 * 是否应用touch事件
	 */
	public boolean moveBlockEnabled = true;
	public boolean onTouch(View view, MotionEvent event) {
      if(!this.moveBlockEnabled && event.getAction() == MotionEvent.ACTION_MOVE) {
    	  return true;
      } else {
    	  return false;
      }
	}
}
