/*
 * Stand-in for the title bar of the com.ab UI library, which no registry serves: a logo that
 * goes back, a title button and a row of right-hand views.
 */
package com.ab.view.titlebar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class AbTitleBar extends LinearLayout {

	private final ImageView logoView;
	private final Button titleTextBtn;
	private final LinearLayout rightLayout;

	public AbTitleBar(final Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		logoView = new ImageView(context);
		logoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) context).finish();
			}
		});
		addView(logoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		titleTextBtn = new Button(context);
		titleTextBtn.setBackgroundColor(Color.TRANSPARENT);
		addView(titleTextBtn, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		rightLayout = new LinearLayout(context);
		rightLayout.setGravity(Gravity.CENTER_VERTICAL);
		addView(rightLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setTitleText(String text) {
		titleTextBtn.setText(text);
	}

	public void setLogo(int resId) {
		logoView.setImageResource(resId);
		logoView.setVisibility(VISIBLE);
	}

	/** A null logo hides it, and with it the way back. */
	public void setLogo(Drawable drawable) {
		logoView.setImageDrawable(drawable);
		logoView.setVisibility(drawable == null ? GONE : VISIBLE);
	}

	public void setTitleBarGravity(int titleGravity, int rightGravity) {
		titleTextBtn.setGravity(titleGravity | Gravity.CENTER_VERTICAL);
		rightLayout.setGravity(rightGravity);
	}

	public Button getTitleTextButton() {
		return titleTextBtn;
	}

	public void setTitleTextSize(int size) {
		titleTextBtn.setTextSize(size);
	}

	public void setTitleBarBackground(int resId) {
		setBackgroundResource(resId);
	}

	public void addRightView(View view) {
		rightLayout.addView(view);
	}
}
