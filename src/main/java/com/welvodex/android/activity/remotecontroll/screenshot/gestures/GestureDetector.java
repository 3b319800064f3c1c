/*
 * Declares a touch detector that takes MotionEvents, reports whether a scale gesture is in
 * progress, and delivers gestures to a set OnGestureListener.
 */
package com.welvodex.android.activity.remotecontroll.screenshot.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	public boolean onTouchEvent(MotionEvent ev);
	
	public boolean isScaling();
	
	public void setOnGestureListener(OnGestureListener listener);
	
	
}
