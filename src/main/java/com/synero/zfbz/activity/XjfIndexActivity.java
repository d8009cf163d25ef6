/*
 * Shows a four-page housing information screen: a ViewPager of fragments with a row of radio
 * buttons, filled with one record fetched by user id. onCreate builds the views and fragments
 * first. It then passes any JSON cached in the "user" preferences under "XJF" to loadData, and
 * then posts a request to the web service. Each successful reply is cached and parsed the same
 * way. loadData hands one key/value map to both the family fragment and the security fragment.
 */
package com.synero.zfbz.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.synero.zfbz.R;
import com.synero.zfbz.adapter.IndexPagerAdapter;
import com.synero.zfbz.fragment.CreditFragment;
import com.synero.zfbz.fragment.SQFragment;
import com.synero.zfbz.fragment.XjfBZFragment;
import com.synero.zfbz.fragment.XjfFamilyFragment;
import com.synero.zfbz.view.TipBottomTabView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XjfIndexActivity extends BaseActivity {

	/**
	 * Response fields copied into the map given to the fragments; a field the first row lacks is
	 * simply left out of the map. It has seven entries, the same count as XJF_NAMEARR.
	 */
	public static String[] XJF_KEYARR = {
		"PACE_NUM", "ADDRESS", "AREA", "MONEYCOUNT", "BUY_DATE", "MMPRICE",
			"BUY_PERSON", };

	public static String[] XJF_NAMEARR = {
	"合同号","地址","面积","总房款","买房时间", "平米单价", "买房人" };
	private XjfIndexActivity activity;
	private String userId;
	/**
	 * Set true once a cached reply has been shown, which stops the network request from putting a
	 * progress dialog over data already on screen.
	 */
	private boolean hasCookies = false;
	private String idCard;
	private String realName;
	private AbHttpUtil mAbHttpUtil;
	private TipBottomTabView mBottomTabView;
	private ViewPager mViewPager; // android-support-v4中的滑动组件
	private List<Drawable> tabDrawables = null;

	private RadioButton rbJTQK,rbSQZT,rbBZQK,rbXYJL;
	private RadioGroup rpSelectors;
	private XjfFamilyFragment familyFragment;
	private XjfBZFragment bzFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAbView(R.layout.activity_index2, "家庭情况");
		activity = this;
		mAbHttpUtil = AbHttpUtil.getInstance(activity);
		mAbHttpUtil.setDebug(true);
		userId = activity.getIntent().getStringExtra("userid");

		// Must run before loadData, which calls setData on the fragments created here; with the
		// order reversed those fragment fields would still be null.
		initView();

		// 有缓存数据时先显示缓存
		String str = getSharedPreferences("user", MODE_PRIVATE).getString("XJF", "");
		if (!AbStrUtil.isEmpty(str)) {
			loadData(str);
			hasCookies = true;
		}

		// Runs even when the cache was used, so the screen is refreshed and the cache is rewritten
		// on success.
		getDataFromNet();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		mBottomTabView = (TipBottomTabView) activity.findViewById(R.id.tabView);
		mViewPager = (ViewPager) activity.findViewById(R.id.viewPager);
		// With four pages, a limit of 4 keeps every page in memory once it is built, so swiping
		// does not tear down a fragment that loadData has filled.
		mViewPager.setOffscreenPageLimit(4);
		
		rpSelectors = (RadioGroup)activity.findViewById(R.id.selectors);
		rbJTQK = (RadioButton)activity.findViewById(R.id.rb_jtqk);
		rbSQZT = (RadioButton)activity.findViewById(R.id.rb_sqzt);
		rbBZQK = (RadioButton)activity.findViewById(R.id.rb_bzqk);
		rbXYJL = (RadioButton)activity.findViewById(R.id.rb_xyjl);
		// Maps each radio button to its page index, 0 to 3; onPageSelected does the reverse, so
		// tapping and swiping keep the buttons and the pages in step.
		View.OnClickListener l = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				switch(v.getId()){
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
				}
			}
			
		};
		rbJTQK.setOnClickListener(l);
		rbSQZT.setOnClickListener(l);
		rbBZQK.setOnClickListener(l);
		rbXYJL.setOnClickListener(l);
		

		// A missing id card gives an empty string, and a missing applicant name gives the default
		// label.
		idCard = getSharedPreferences("user", MODE_PRIVATE).getString("strIDCard", "");
		realName = getSharedPreferences("user", MODE_PRIVATE).getString("APPLYER", "我的");
		
		// The order of this list fixes the page indexes used by both the click listener and
		// onPageSelected, so adding or moving a fragment means updating both switches.
		List<Fragment> mFragments = new ArrayList<Fragment>();
		// Fragment0
		familyFragment = new XjfFamilyFragment();
		familyFragment.setUserId(userId);
		familyFragment.setIdCard(idCard);
		familyFragment.setRealName(realName);
		mFragments.add(familyFragment);
		// Fragment1
		SQFragment sqFragment = new SQFragment();
		sqFragment.setUserId(userId);
		mFragments.add(sqFragment);
		// Fragment2
		bzFragment = new XjfBZFragment();
		bzFragment.setUserId(userId);
		mFragments.add(bzFragment);
		// Fragment3
		CreditFragment creditFragment = new CreditFragment();
		creditFragment.setUserId(userId);
		mFragments.add(creditFragment);
		
		List<String> tabTexts = new ArrayList<String>();
		tabTexts.add("家庭情况");
		tabTexts.add("申请状态");
		tabTexts.add("交租情况");
		tabTexts.add("信用记录");
		
		IndexPagerAdapter adapter = new IndexPagerAdapter(activity, mFragments);
		mViewPager.setAdapter(adapter);
		// 设置当前页
		mViewPager.setCurrentItem(0);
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
					// The security fragment is redrawn every time its page becomes current.
					bzFragment.drawLayout();
					break;
				case 3:
					mAbTitleBar.setTitleText("信用记录");
					rpSelectors.check(R.id.rb_xyjl);
					break;
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		tabDrawables = new ArrayList<Drawable>(); // 图片集合需对应出现
		tabDrawables.add(getResources().getDrawable(R.drawable.btn_jtqk02));
		tabDrawables.add(getResources().getDrawable(R.drawable.btn_jtqk01));
		tabDrawables.add(getResources().getDrawable(R.drawable.btn_sqzk02));
		tabDrawables.add(getResources().getDrawable(R.drawable.btn_sqzk01));
		tabDrawables.add(getResources().getDrawable(R.drawable.btn_bzqk02));
		tabDrawables.add(getResources().getDrawable(R.drawable.btn_bzqk01));
		tabDrawables.add(getResources().getDrawable(R.drawable.btn_xyjl02));
		tabDrawables.add(getResources().getDrawable(R.drawable.btn_xyjl01));
	}

	private void loadData(String result) {
		try {
			JSONObject jo = new JSONObject(result);
			// Only an empty error field counts as success; if the key is absent, getString throws
			// JSONException, which is caught and leaves the fragments unchanged.
			if (AbStrUtil.isEmpty(jo.getString("error"))) {

				JSONArray tempArr = jo.getJSONArray("rows");
				// Only the first row is used, and an empty rows array throws JSONException, which
				// is caught the same way. Example: rows [{"ADDRESS":"A","AREA":"50"}] gives a map
				// holding just ADDRESS and AREA.
				JSONObject json = tempArr.getJSONObject(0);
				HashMap<String,String> map = new HashMap<String, String>();
				for (int j = 0; j < XJF_KEYARR.length; j++) {
					if (json.has(XJF_KEYARR[j])) {
						map.put(XJF_KEYARR[j], json.getString(XJF_KEYARR[j]));
					}
				}
				familyFragment.setData(map);
				bzFragment.setData(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getDataFromNet() {
		AbRequestParams params = new AbRequestParams();
		params.put("strUserId", userId);
		mAbHttpUtil.post("https://housing.example/BzfAppWebService/AppWebService.asmx/GetGzfInfo", params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				super.onStart();
				// A dialog appears only when nothing cached is on screen; onFinish removes it
				// either way.
				if (!hasCookies) {
					showProgressDialog();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				removeProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				if (activity != null) {
					// The raw reply is cached before parsing, whatever its error field says, and
					// it is what the next onCreate shows first.
					getSharedPreferences("user", MODE_PRIVATE).edit().putString("XJF", content).commit();
				}
				loadData(content);
			}

		});
	}

	
}
