/*
 * Stand-in for the AbActivity of the com.ab UI library, which no registry serves: a
 * FragmentActivity whose content sits under an AbTitleBar, with a toast and a progress dialog.
 */
package com.ab.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ab.view.titlebar.AbTitleBar;

public class AbActivity extends FragmentActivity {

	protected AbTitleBar mAbTitleBar;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAbTitleBar = new AbTitleBar(this);
		mAbTitleBar.setId(View.generateViewId());
	}

	/** Puts the layout under the title bar, both in one RelativeLayout. */
	public void setAbContentView(int layoutResID) {
		RelativeLayout root = new RelativeLayout(this);
		root.addView(mAbTitleBar, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		View content = getLayoutInflater().inflate(layoutResID, root, false);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.BELOW, mAbTitleBar.getId());
		root.addView(content, lp);
		setContentView(root);
	}

	public AbTitleBar getTitleBar() {
		return mAbTitleBar;
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.show();
	}

	public void removeProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
}
