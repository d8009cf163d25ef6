/*
 * Feeds a fixed, caller-built list of fragments to a ViewPager, where the page index equals the
 * list index.
 */
package com.synero.zfbz.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.synero.zfbz.activity.BaseActivity;

import java.util.List;

public class IndexPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> viewContainter;

	public IndexPagerAdapter(BaseActivity context, List<Fragment> data) {
		super(context.getSupportFragmentManager());
		this.viewContainter = data;
	}

	@Override
	public int getCount() {
		return viewContainter.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the existing instance rather than creating a new one, so the caller's references
		// stay valid.
		return this.viewContainter.get(position);
	}
}
