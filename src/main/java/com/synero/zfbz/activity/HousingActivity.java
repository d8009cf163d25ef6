/*
 * Shows two sliding tabs of housing listings with a custom tab look. The first tab is labelled 公租房
 * and backed by an UpcomingFragment set to type 2, and the second is labelled 限价房 and backed by a
 * SoldingFragment.
 */
package com.synero.zfbz.activity;

import android.graphics.Color;
import android.os.Bundle;

import com.ab.view.sliding.AbSlidingTabView;
import com.synero.zfbz.R;
import com.synero.zfbz.fragment.SoldingFragment;
import com.synero.zfbz.fragment.UpcomingFragment;

public class HousingActivity extends BaseActivity {
	private HousingActivity activity;
	private AbSlidingTabView tabView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initAbView(R.layout.activity_housing,"房源情况");
		initView();
		
	}

	private void initView() {
		activity = this;
		tabView = (AbSlidingTabView) activity.findViewById(R.id.tabView);
		SoldingFragment f1 = new SoldingFragment();
		UpcomingFragment f2 = new UpcomingFragment();
		f2.setType(2);
		tabView.setTabTextSize(20);
		tabView.setTabTextColor(Color.LTGRAY);
		tabView.setTabSelectColor(Color.rgb(0xff, 0x63, 0x31));
		tabView.setTabBackgroundResource(R.drawable.bg_tag);
		
		// Tabs appear in the order they are added, so 公租房 comes first.
		tabView.addItemView("公租房", f2);
		tabView.addItemView("限价房", f1);
	}

}
