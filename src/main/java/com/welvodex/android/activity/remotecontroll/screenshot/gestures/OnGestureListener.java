/*
 * Callbacks for gestures: onScale gets dFactor and a focus point, onDrag a dx and dy offset, and
 * onFling a start point and velocity.
 */
package com.welvodex.android.activity.remotecontroll.screenshot.gestures;

public abstract interface OnGestureListener {

	public abstract void onScale(float dFactor, float focusX, float focusY);
	public abstract void onDrag(float dx, float dy);
	public abstract void onFling(float startX, float startY, float velocityX, float velocityY);
}
