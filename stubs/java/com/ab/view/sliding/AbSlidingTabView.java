/*
 * Stand-in for the sliding tab view of the com.ab UI library, which no registry serves: a strip
 * of tab titles over a ViewPager of fragments.
 */
package com.ab.view.sliding;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AbSlidingTabView extends LinearLayout {

	private final LinearLayout tabLayout;
	private final ViewPager viewPager;
	private final List<Fragment> fragments = new ArrayList<Fragment>();
	private final List<TextView> tabs = new ArrayList<TextView>();
	private final FragmentPagerAdapter adapter;
	private int tabTextSize = 16;
	private int tabTextColor;
	private int tabSelectColor;
	private int tabBackgroundResource;

	public AbSlidingTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		tabLayout = new LinearLayout(context);
		addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		viewPager = new ViewPager(context);
		viewPager.setId(View.generateViewId());
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		adapter = new FragmentPagerAdapter(((FragmentActivity) context).getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		};
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
	}

	public void addItemView(String title, Fragment fragment) {
		final int index = fragments.size();
		fragments.add(fragment);
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setTextSize(tabTextSize);
		tab.setPadding(0, 20, 0, 20);
		if (tabBackgroundResource != 0) {
			tab.setBackgroundResource(tabBackgroundResource);
		}
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(index);
			}
		});
		tabs.add(tab);
		tabLayout.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		adapter.notifyDataSetChanged();
		selectTab(viewPager.getCurrentItem());
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).setTextColor(i == position ? tabSelectColor : tabTextColor);
			tabs.get(i).setSelected(i == position);
		}
	}

	public void setTabTextSize(int size) {
		tabTextSize = size;
	}

	public void setTabTextColor(int color) {
		tabTextColor = color;
	}

	public void setTabSelectColor(int color) {
		tabSelectColor = color;
	}

	public void setTabBackgroundResource(int resId) {
		tabBackgroundResource = resId;
	}
}
