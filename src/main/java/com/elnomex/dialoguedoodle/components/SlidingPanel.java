package com.elnomex.dialoguedoodle.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The question page's confirmation popup: a panel that is shown, hidden and animated.
 */
public class SlidingPanel extends LinearLayout {

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
