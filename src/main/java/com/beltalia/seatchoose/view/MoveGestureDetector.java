/*
 * Turns touch events into pan steps. Each ACTION_MOVE measures how far the average position of the
 * touching fingers moved since the previous event and calls onMove, which reads the step through
 * getFocusDelta. Down and finger-count changes re-record the focus without reporting, and up or
 * cancel clear it.
 */
package com.beltalia.seatchoose.view;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * 拖动手势：跟踪所有手指的中心点，每次移动回调onMove
 */
public class MoveGestureDetector {
	private SimpleOnMoveGestureListener mListener;
	private PointF mFocusLast;
	/**
	 * One object reused for every event, so a listener must read it during onMove. The next move
	 * overwrites it.
	 */
	private PointF mFocusDelta = new PointF();

	public MoveGestureDetector(Context context, SimpleOnMoveGestureListener listener) {
		mListener = listener;
	}

	public void onTouchEvent(MotionEvent event) {
		PointF focus = getFocus(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// With no recorded focus, as after an up or a cancel, a move reports nothing.
			if (mFocusLast != null) {
				mFocusDelta.set(focus.x - mFocusLast.x, focus.y - mFocusLast.y);
				mFocusLast = focus;
				mListener.onMove(this);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mFocusLast = null;
			break;
		default:
			// 按下或手指数变化时重新记录中心点，避免跳动
			mFocusLast = focus;
			break;
		}
	}

	/**
	 * 中心点（抬起的手指不计）
	 */
	private PointF getFocus(MotionEvent event) {
		// On ACTION_POINTER_UP the lifting finger is still in the event, so its index is skipped.
		// For example, fingers at x = 0, 100 and 200 with the last one lifting give a focus x of
		// 50 rather than 100.
		int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		float x = 0, y = 0;
		int count = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i != skip) {
				x += event.getX(i);
				y += event.getY(i);
				count++;
			}
		}
		return new PointF(x / count, y / count);
	}

	public PointF getFocusDelta() {
		return mFocusDelta;
	}

	public static class SimpleOnMoveGestureListener {
		/**
		 * The default does nothing, so subclasses override it. onTouchEvent ignores the return
		 * value.
		 */
		public boolean onMove(MoveGestureDetector detector) {
			return true;
		}
	}
}
