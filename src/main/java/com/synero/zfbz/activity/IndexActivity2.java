/*
 * Presents the same four sections as swipeable fragment pages with a radio-button selector.
 * initView reads the user id from the intent and the ID card and applicant name from the "user"
 * preferences, then hands them to the fragments through setters. Clicking a radio button moves the
 * pager. Swiping updates the title and the checked button, so both controls stay in step.
 */
package com.synero.zfbz.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.synero.zfbz.R;
import com.synero.zfbz.adapter.IndexPagerAdapter;
import com.synero.zfbz.fragment.CreditFragment;
import com.synero.zfbz.fragment.FamilyFragment;
import com.synero.zfbz.fragment.GuaranteeFragment;
import com.synero.zfbz.fragment.SQFragment;
import com.synero.zfbz.view.TipBottomTabView;

import java.util.ArrayList;
import java.util.List;

public class IndexActivity2 extends BaseActivity {

	private IndexActivity2 activity;
	private ViewPager mViewPager;
	private TipBottomTabView mBottomTabView;
	private RadioGroup rpSelectors;
	/**
	 * Page index order is family, application, guarantee, credit, and it must match the order
	 * fragments are added to mFragments.
	 */
	private RadioButton rbJTQK, rbSQZT, rbBZQK, rbXYJL;
	
	private String userId,idCard;
	private String realName;

	private List<Drawable> tabDrawables = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initAbView(R.layout.activity_index2, "家庭情况");

		initView();
	}


	private void initView() {
		this.activity = this;

		mBottomTabView = (TipBottomTabView) activity.findViewById(R.id.tabView);
		mViewPager = (ViewPager) activity.findViewById(R.id.viewPager);
		// With four pages, a limit of 4 keeps every fragment alive, so switching tabs does not
		// rebuild pages.
		mViewPager.setOffscreenPageLimit(4);
		rpSelectors = (RadioGroup) activity.findViewById(R.id.selectors);
		rbJTQK = (RadioButton) activity.findViewById(R.id.rb_jtqk);
		rbSQZT = (RadioButton) activity.findViewById(R.id.rb_sqzt);
		rbBZQK = (RadioButton) activity.findViewById(R.id.rb_bzqk);
		rbXYJL = (RadioButton) activity.findViewById(R.id.rb_xyjl);

		View.OnClickListener oc = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.rb_jtqk:
					mViewPager.setCurrentItem(0);
					break;
				case R.id.rb_sqzt:
					mViewPager.setCurrentItem(1);
					break;
				case R.id.rb_bzqk:
					mViewPager.setCurrentItem(2);
					break;
				case R.id.rb_xyjl:
					mViewPager.setCurrentItem(3);
					break;

				default:
					break;
				}
			}
		};

		rbJTQK.setOnClickListener(oc);
		rbSQZT.setOnClickListener(oc);
		rbBZQK.setOnClickListener(oc);
		rbXYJL.setOnClickListener(oc);
		
		userId = activity.getIntent().getStringExtra("userid");
		// Falls back to an empty ID card and "我的" as the name. Unlike IndexActivity, an empty user
		// id does not end the activity.
		idCard = this.getSharedPreferences("user", MODE_PRIVATE).getString("strIDCard", "");
		realName = this.getSharedPreferences("user", MODE_PRIVATE).getString("APPLYER", "我的");

		// Fragments get their data through setters before the adapter is attached, and only the
		// family fragment receives the ID card and name.
		List<Fragment> mFragments = new ArrayList<Fragment>();
		
		FamilyFragment ff = new FamilyFragment();
		ff.setUserId(userId);
		ff.setIdCard(idCard);
		ff.setRealName(realName);
		mFragments.add(ff);

		SQFragment sf = new SQFragment();
		sf.setUserId(userId);
		mFragments.add(sf);

		GuaranteeFragment gf = new GuaranteeFragment();
		gf.setUserId(userId);
		mFragments.add(gf);
		
		CreditFragment cf = new CreditFragment();
		cf.setUserId(userId);
		mFragments.add(cf);

		List<String> tabTexts = new ArrayList<String>();
		tabTexts.add("家庭情况");
		tabTexts.add("申请状态");
		tabTexts.add("保障情况");
		tabTexts.add("信用记录");

		IndexPagerAdapter iPagerAdapter = new IndexPagerAdapter(activity,
				mFragments);
		mViewPager.setAdapter(iPagerAdapter);
		mViewPager.setCurrentItem(0);
		// RadioGroup.check does not fire the radio buttons' click listeners, so syncing the
		// selection here cannot loop back into setCurrentItem.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				System.gc();
				switch (position) {
				case 0:
					mAbTitleBar.setTitleText("家庭情况");
					rpSelectors.check(R.id.rb_jtqk);
					break;
				case 1:
					mAbTitleBar.setTitleText("申请状态");
					rpSelectors.check(R.id.rb_sqzt);
					break;
				case 2:
					mAbTitleBar.setTitleText("保障情况");
					rpSelectors.check(R.id.rb_bzqk);
					break;
				case 3:
					mAbTitleBar.setTitleText("信用记录");
					rpSelectors.check(R.id.rb_xyjl);
					break;

				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Two drawables per tab, in tab order, the "02" variant before the "01" variant.
		tabDrawables = new ArrayList<Drawable>();
		tabDrawables.add(this.getResources().getDrawable(R.drawable.btn_jtqk02));
		tabDrawables.add(this.getResources().getDrawable(R.drawable.btn_jtqk01));
		tabDrawables.add(this.getResources().getDrawable(R.drawable.btn_sqzk02));
		tabDrawables.add(this.getResources().getDrawable(R.drawable.btn_sqzk01));
		tabDrawables.add(this.getResources().getDrawable(R.drawable.btn_bzqk02));
		tabDrawables.add(this.getResources().getDrawable(R.drawable.btn_bzqk01));
		tabDrawables.add(this.getResources().getDrawable(R.drawable.btn_xyjl02));
		tabDrawables.add(this.getResources().getDrawable(R.drawable.btn_xyjl01));

	}

}
