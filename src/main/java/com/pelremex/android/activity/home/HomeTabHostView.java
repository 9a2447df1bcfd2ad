/*
 * Supplies the four home-screen tabs to TabHostView. getTabInfos describes them in display order
 * (recommendation, cart, orders, me), each with a tag, a label string, its own icon selector and a
 * shared background and text color. createTabState turns a tag back into a new tab state.
 */
package com.pelremex.android.activity.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.pelremex.android.R;
import com.lee.android.ui.state.ActivityState;
import com.lee.android.ui.tabhost.StateTabInfo;
import com.lee.android.ui.tabhost.TabHostView;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 项目主页选项卡
 */
public class HomeTabHostView extends TabHostView {
	
	/**
	 * These tags link each getTabInfos entry to its createTabState branch, so a new tab needs its
	 * tag in both places.
	 */
	public static final String TAG_RECOM = "tag_recom";
	public static final String TAG_CART = "tag_cart";
	public static final String TAG_ORDER = "tag_order";
	public static final String TAG_ME = "tag_me";

	public HomeTabHostView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public HomeTabHostView(Context context) {
		super(context);
	}

	@Override
	protected ActivityState createTabState(String tag) {
		//选项卡相关 Action
		ActivityState result = null;
		if (TextUtils.equals(tag, TAG_RECOM)) {
			result = new HomeRecomTabState();
		} else if (TextUtils.equals(tag, TAG_CART)) {
			result = new HomeCartTabState();
		} else if (TextUtils.equals(tag, TAG_ORDER)) {
			result = new HomeOrderTabState();
		} else if (TextUtils.equals(tag, TAG_ME)) {
			result = new HomeMeTabState();
		} else {
			result = null;
		}
		return result;
	}

	@Override
	protected List<StateTabInfo> getTabInfos() {
		StateTabInfo recomInfo = new StateTabInfo();  //推荐
		StateTabInfo cartInfo = new StateTabInfo();  //购物车
		StateTabInfo orderInfo = new StateTabInfo();  //订单
		StateTabInfo meInfo = new StateTabInfo();  //我的
		
		Context context = getContext();
		recomInfo.setTag(TAG_RECOM).setText(context.getString(R.string.tab_recommend))
			.setTabBackground(context.getResources().getDrawable(R.drawable.home_tab_item_bg_selector))
			.setTabDrawable(context.getResources().getDrawable(R.drawable.home_tab_recommend_selector))
			.setTextColor(context.getResources().getColorStateList(R.color.home_tab_text_color));
		
		cartInfo.setTag(TAG_CART).setText(context.getString(R.string.tab_cart))
			.setTabBackground(context.getResources().getDrawable(R.drawable.home_tab_item_bg_selector))
			.setTabDrawable(context.getResources().getDrawable(R.drawable.home_tab_cart_selector))
			.setTextColor(context.getResources().getColorStateList(R.color.home_tab_text_color));
		
		orderInfo.setTag(TAG_ORDER).setText(context.getString(R.string.tab_order))
			.setTabBackground(context.getResources().getDrawable(R.drawable.home_tab_item_bg_selector))
			.setTabDrawable(context.getResources().getDrawable(R.drawable.home_tab_orders_selector))
			.setTextColor(context.getResources().getColorStateList(R.color.home_tab_text_color));
		
		meInfo.setTag(TAG_ME).setText(context.getString(R.string.tab_me))
			.setTabBackground(context.getResources().getDrawable(R.drawable.home_tab_item_bg_selector))
			.setTabDrawable(context.getResources().getDrawable(R.drawable.home_tab_me_selector))
			.setTextColor(context.getResources().getColorStateList(R.color.home_tab_text_color));
		
		List<StateTabInfo> stateTabInfos = new ArrayList<StateTabInfo>();
		stateTabInfos.add(recomInfo);
		stateTabInfos.add(cartInfo);
		stateTabInfos.add(orderInfo);
		stateTabInfos.add(meInfo);
		return stateTabInfos;
	}
}
