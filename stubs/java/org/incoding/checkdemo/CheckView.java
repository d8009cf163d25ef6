/*
 * Stand-in for the captcha view of a captcha view library that no registry serves: it draws the
 * four characters it is given over a few noise lines.
 */
package org.incoding.checkdemo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CheckView extends View {

	private char[] checkNum = new char[4];
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CheckView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCheckNum(char[] checkNum) {
		this.checkNum = checkNum;
	}

	public char[] getCheckNum() {
		return checkNum;
	}

	/** Redraws the characters. */
	public void invaliChenkNum() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		canvas.drawColor(Color.rgb(0xf0, 0xf0, 0xf0));
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(2);
		canvas.drawLine(0, h / 3f, w, h * 2 / 3f, paint);
		canvas.drawLine(0, h * 2 / 3f, w, h / 3f, paint);
		paint.setColor(Color.rgb(0xeb, 0x80, 0x3b));
		paint.setTextSize(h * 0.6f);
		for (int i = 0; i < checkNum.length; i++) {
			canvas.drawText(String.valueOf(checkNum[i]), w * (i + 0.3f) / checkNum.length, h * 0.7f, paint);
		}
	}
}
