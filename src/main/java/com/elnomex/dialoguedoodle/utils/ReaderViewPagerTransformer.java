package com.elnomex.dialoguedoodle.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transitions of the question pager.
 */
public class ReaderViewPagerTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.75f;

	public enum TransformType {
		DEPTH
	}

	private final TransformType transformType;

	public ReaderViewPagerTransformer(TransformType transformType) {
		this.transformType = transformType;
	}

	@Override
	public void transformPage(View page, float position) {
		if (transformType != TransformType.DEPTH) {
			return;
		}
		if (position <= -1 || position >= 1) {
			// off screen
			page.setAlpha(0);
		} else if (position <= 0) {
			// the page leaving to the left moves as usual
			page.setAlpha(1);
			page.setTranslationX(0);
			page.setScaleX(1);
			page.setScaleY(1);
		} else {
			// the page coming from the right fades in from behind, growing to full size
			float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
			page.setAlpha(1 - position);
			page.setTranslationX(page.getWidth() * -position);
			page.setScaleX(scale);
			page.setScaleY(scale);
		}
	}
}
