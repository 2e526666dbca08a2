package com.dalnonix.appszoomsdk;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/*
 * Lets the user swipe a view away sideways: past a third of its width the view is
 * dismissed and the callbacks are told; short of it, the view goes back.
 */
class AZSwipeDismissTouchListener implements View.OnTouchListener {

	interface DismissCallbacks {
		boolean canDismiss(Object token);

		void onDismiss(View view, Object token);
	}

	private final View view;
	private final Object token;
	private final DismissCallbacks callbacks;
	private final int slop;
	private float downX;
	private boolean swiping;

	AZSwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks) {
		this.view = view;
		this.token = token;
		this.callbacks = callbacks;
		this.slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getRawX();
				swiping = false;
				return false;
			case MotionEvent.ACTION_MOVE:
				float deltaX = event.getRawX() - downX;
				if (!swiping && Math.abs(deltaX) > slop && callbacks.canDismiss(token)) {
					swiping = true;
				}
				if (swiping) {
					view.setTranslationX(deltaX);
					view.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / view.getWidth()));
					return true;
				}
				return false;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!swiping) {
					return false;
				}
				swiping = false;
				float totalX = event.getRawX() - downX;
				if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(totalX) > view.getWidth() / 3) {
					view.animate().translationX(totalX > 0 ? view.getWidth() : -view.getWidth()).alpha(0).setDuration(200)
							.withEndAction(new Runnable() {
								@Override
								public void run() {
									callbacks.onDismiss(view, token);
								}
							});
				} else {
					view.animate().translationX(0).alpha(1).setDuration(200);
				}
				return true;
			default:
				return false;
		}
	}
}
