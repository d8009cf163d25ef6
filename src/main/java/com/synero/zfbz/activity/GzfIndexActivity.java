/*
 * Hosts four pages (family, application status, rent, credit) in a ViewPager, with a radio-button
 * bar and the title bar kept in step with the current page. onCreate builds the views and
 * fragments first. If a cached "GZF" response exists in the "user" preferences, it fills the pages
 * at once and suppresses the loading dialog. getDataFromNet then fetches a fresh response, caches
 * it raw and passes it through loadData. loadData hands the family and rent fragments one shared
 * map of the known keys.
 */
package com.synero.zfbz.activity;

import android.content.Context;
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
import com.synero.zfbz.fragment.GzfFamilyFragment;
import com.synero.zfbz.fragment.RentFragment;
import com.synero.zfbz.fragment.SQFragment;
import com.synero.zfbz.view.TipBottomTabView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公租房的主界面
 * 
 *提供 4个fragment，家庭情况，申请状态，交租情况，信用记录
 *并提供fragment切换
 */
public class GzfIndexActivity extends BaseActivity {

	private TipBottomTabView mBottomTabView;
	private ViewPager mViewPager;

	private RadioGroup rpSelectors;
	private RadioButton rbJTQK,rbSQZT,rbBZQK,rbXYJL;

	/**
	 * Parallel to GZF_NAMEARR: index i here is the JSON key whose display label is GZF_NAMEARR[i],
	 * so both arrays must keep the same order and length (22).
	 */
	public static String[] GZF_KEYARR = new String[]{
			"REGISTER_NUM",//编号
			"ARCHIVETIME",//合同签署时间
			"BTTYPE",//补贴类型
			"CONTRACTNO",//合同编号
			"BANKNAME",//银行
			"BANKCARD",//银行卡号
			"LINKFILEID",//补贴附件id
			"FILE_ID",//合同附件id
			"GZFPZFILEID",//资格身份id
			"RENTSTART_TIME",//开始时间
			"RENTEND_TIME",//结束时间
			"MARGINMONEY",//保证金额
			"PER_MONEY",//租金
			"BTBZ",//补贴金额
			"CARDLEFT",//卡余额
			"MAINTIMESTAMP",//办件时间戳
			"FAMINFO",//家庭情况时间戳
			"APPLYSTATUS",//申请状态时间戳
			"ALLOWNCESTATUS",//保障情况时间戳
			"CREDITSTATUS",//信用记录时间戳
			"PROJECTNAME",//项目名称
			"HOUSENO",//房间号
			};
	/**
	 * Display labels matching GZF_KEYARR by index, for example index 0 pairs REGISTER_NUM with its
	 * number label.
	 */
	public static String[] GZF_NAMEARR = new String[]{
		"公租房资格编号",
		"合同签署时间",
		"补贴类型",
		"公租房合同号",
		"开户行",
		"银行卡号",
		"补贴资格file_id",
		"公租房合同file_id",
		"公租房资格file_id",
		"租赁起始时间",
		"租赁结束时间",
		"保证金",
		"租金",
		"补贴金额",
		"卡余额",
		"办件时间戳",
		"家庭情况时间戳",
		"申请状态时间戳",
		"保障情况时间戳",
		"信用记录时间戳",
		"项目名称",
		"房间号"
	
	};
	private String idCard;
	private String userId;
	private GzfFamilyFragment familyFragment;
	private RentFragment rentFragment;
	private AbHttpUtil mAbHttpUtil;
	private String realName;
	private GzfIndexActivity activity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//基本设置
		initAbView(R.layout.activity_index2,"家庭情况");
		
		activity = this;
		mAbHttpUtil = AbHttpUtil.getInstance(activity);
		//设置调试模式
		mAbHttpUtil.setDebug(true);
		//获取userid
		userId = activity.getIntent().getStringExtra("userid");
		initView();
		// loadData needs the fragments that initView creates, so the cache can only be applied
		// after initView.
		String content = getSharedPreferences("user", Context.MODE_PRIVATE).getString("GZF", "");
		if(!AbStrUtil.isEmpty(content))
		{
			loadData(content);
			// Tells getDataFromNet's onStart to skip the progress dialog, since cached content is
			// already on screen.
			hasCookies = true;
		}
		getDataFromNet();
	}

	private List<Drawable> tabDrawables = null;
	/**
	 * Becomes true only when a non-empty cached response was found at startup.
	 */
	private boolean hasCookies = false;

	private void initView() {
		mBottomTabView = (TipBottomTabView) activity.findViewById(R.id.tabView);
		mViewPager = (ViewPager) activity.findViewById(R.id.viewPager);
		// With four pages, a limit of 4 keeps every fragment alive, so switching tabs does not
		// rebuild pages or lose the data set on them.
		mViewPager.setOffscreenPageLimit(4);
		rpSelectors = (RadioGroup) activity.findViewById(R.id.selectors);
		rbJTQK = (RadioButton) activity.findViewById(R.id.rb_jtqk);
		rbSQZT = (RadioButton) activity.findViewById(R.id.rb_sqzt);
		rbBZQK = (RadioButton) activity.findViewById(R.id.rb_bzqk);
		// Relabels the third selector to match the rent page it opens, as set in tabTexts and
		// onPageSelected.
		rbBZQK.setText("交租情况");
		rbXYJL = (RadioButton) activity.findViewById(R.id.rb_xyjl);
		// Maps each selector to its page index 0 to 3, which must match the order of mFragments.
		View.OnClickListener selectorListener = new View.OnClickListener() {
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
		rbJTQK.setOnClickListener(selectorListener);
		rbSQZT.setOnClickListener(selectorListener);
		rbBZQK.setOnClickListener(selectorListener);
		rbXYJL.setOnClickListener(selectorListener);
		
		// The ID card defaults to an empty string and the name defaults to "我的" when the login
		// data lacks them.
		idCard = getSharedPreferences("user", Context.MODE_PRIVATE).getString("strIDCard", "");
		realName = getSharedPreferences("user", Context.MODE_PRIVATE).getString("APPLYER", "我的");
		familyFragment = new GzfFamilyFragment();
		familyFragment.setUserId(userId);
		familyFragment.setIdCard(idCard);
		familyFragment.setRealName(realName);
		SQFragment sqFragment = new SQFragment();
		sqFragment.setUserId(userId);
		rentFragment = new RentFragment();
		rentFragment.setUserId(userId);
		CreditFragment creditFragment = new CreditFragment();
		creditFragment.setUserId(userId);


		

		// The order of this list sets the page indices used by the selector listener and
		// onPageSelected.
		List<Fragment> mFragments = new ArrayList<Fragment>();
		mFragments.add(familyFragment);
		mFragments.add(sqFragment);
		mFragments.add(rentFragment);
		mFragments.add(creditFragment);
		List<String> tabTexts = new ArrayList<String>();
		tabTexts.add("家庭情况");
		tabTexts.add("申请状态");
		tabTexts.add("交租情况");
		tabTexts.add("信用记录");

		IndexPagerAdapter pagerAdapter = new IndexPagerAdapter(activity, mFragments);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setCurrentItem(0);
		// The reverse mapping from page index to title and checked radio button. It keeps the bar
		// correct when the user swipes rather than taps.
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
					mAbTitleBar.setTitleText("交租情况");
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
			public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		// Two drawables per tab, added in page order.
		tabDrawables = new ArrayList<Drawable>();

		tabDrawables.add(getResources().getDrawable(R.drawable.btn_jtqk02));
		tabDrawables.add(getResources().getDrawable(R.drawable.btn_jtqk01));
		tabDrawables.add(getResources().getDrawable(R.drawable.btn_sqzk02));
		tabDrawables.add(getResources().getDrawable(R.drawable.btn_sqzk01));
		tabDrawables.add(getResources().getDrawable(R.drawable.btn_bzqk02));
		tabDrawables.add(getResources().getDrawable(R.drawable.btn_bzqk01));
		tabDrawables.add(getResources().getDrawable(R.drawable.btn_xyjl02));
		tabDrawables.add(getResources().getDrawable(R.drawable.btn_xyjl01));
	}

	/**
	 * Called both with the cached text and with the network response. A non-empty "error", a
	 * missing key or an empty "rows" array ends it with the fragments unchanged.
	 */
	private void loadData(String content) {
		try {
			JSONObject jo = new JSONObject(content);
			if(!AbStrUtil.isEmpty(jo.getString("error")))
				return;
			
			JSONObject json = jo.getJSONArray("rows").getJSONObject(0);
			HashMap<String, String> map = new HashMap<String, String>();
			for(int i = 0;i<GZF_KEYARR.length;i++)
			{
				// Only keys present in the first row are added, so an absent field is missing from
				// the map rather than empty.
				if(json.has(GZF_KEYARR[i]))
					map.put(GZF_KEYARR[i], json.getString(GZF_KEYARR[i]));
			}
			
			// Both fragments receive the same HashMap instance.
			familyFragment.setData(map);
			rentFragment.setData(map);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		
	}

	private void getDataFromNet() {
		AbRequestParams params = new AbRequestParams();
		params.put("strUserId", userId);
		//post方式获取数据
		mAbHttpUtil.post("https://service.housing.example/BzfAppWebService/AppWebService.asmx/GetGzfInfo", params, new AbStringHttpResponseListener(){
			@Override
			public void onStart() {
				super.onStart();
				// With a cache present no dialog is shown, and removeProgressDialog in onFinish
				// then runs anyway.
				if(!hasCookies)
					showProgressDialog();
			}
			@Override
			public void onFinish() {
				super.onFinish();
				removeProgressDialog();
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// The raw response is cached even when it carries an error. A cached error
				// response likewise makes loadData return early on the next launch.
				if(activity!=null)
					getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("GZF", content).commit();
				
				loadData(content);

			}
		});
	}

}
