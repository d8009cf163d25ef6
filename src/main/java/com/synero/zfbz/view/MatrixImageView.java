/*
 * Lets the user drag the picture inside an ImageView. The view switches to matrix scaling and
 * installs its own touch listener, which adds each move's finger delta to a copy of the current
 * image matrix. forceReset, reached through getMatrixTouchListener, removes all offset by setting
 * an identity matrix.
 */
package com.synero.zfbz.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/** An ImageView whose picture is dragged with a finger; forceReset puts it back. */
public class MatrixImageView extends ImageView {

	private final MatrixTouchListener mMatrixTouchListener = new MatrixTouchListener();

	public MatrixImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		setOnTouchListener(mMatrixTouchListener);
	}

	public MatrixTouchListener getMatrixTouchListener() {
		return mMatrixTouchListener;
	}

	public class MatrixTouchListener implements View.OnTouchListener {
		private float lastX, lastY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				Matrix matrix = new Matrix(getImageMatrix());
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(matrix);
			}
			// The last point is updated on every event, DOWN included. The first MOVE of a new
			// touch therefore measures from where the finger landed, not from where the last drag
			// ended.
			lastX = event.getX();
			lastY = event.getY();
			return true;
		}

		public void forceReset() {
			setImageMatrix(new Matrix());
		}
	}
}
