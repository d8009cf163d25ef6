/*
 * Behaves exactly as a LinearLayout. It only adds the two-argument constructor that layout
 * inflation calls.
 */
package com.synero.zfbz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The bottom tab area of the index screens. */
public class TipBottomTabView extends LinearLayout {

	public TipBottomTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
