package com.pelremex.android.activity.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelremex.android.R;
import com.pelremex.android.activity.AddressManagerActivity;
import com.pelremex.android.activity.BalanceActivity;
import com.pelremex.android.activity.ChongZhiActivity;
import com.pelremex.android.activity.HelpActivity;
import com.pelremex.android.activity.HongBaoActivity;
import com.pelremex.android.activity.MessageActivity;
import com.pelremex.android.activity.ProfitActivity;
import com.pelremex.android.activity.SettingActivity;
import com.pelremex.android.adapter.SettingItemAdapter;
import com.pelremex.android.biz.bean.SettingItemBean;
import com.pelremex.android.biz.exception.ServiceException;
import com.pelremex.android.biz.result.ResultSupport;
import com.pelremex.android.biz.service.CommonService;
import com.pelremex.android.utils.AccountManager;
import com.pelremex.android.utils.DuduAccountManager;
import com.pelremex.android.utils.Utils;
import com.lee.android.app.task.Task;
import com.lee.android.app.task.TaskManager;
import com.lee.android.app.task.TaskOperation;
import com.lee.android.ui.dialog.AlertDialog;
import com.lee.android.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Home Index Tab State - Me.
 */
public class HomeMeTabState extends AbsBaseTabState {

	/**
	 * Adapter over the fixed list from generateItemInfos(); the network result and login state
	 * only change sub-texts of items found by key.
	 */
	private SettingItemAdapter mAdapter;

	private ListView mItemListView;

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final Context context = getContext();

		View root = LayoutInflater.from(context).inflate(R.layout.home_me_layout, container, false);

		mAdapter = new SettingItemAdapter(context, generateItemInfos());

		mItemListView = (ListView) root.findViewById(R.id.me_item_listview);
		mItemListView.setAdapter(mAdapter);
		// A transparent selector and zero divider height leave all row styling to each item's own
		// divider and spacing flags.
		mItemListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mItemListView.setDividerHeight(0);
		
		mItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HomeMeTabState.this.onItemClick(position);
			}
			
		});
		
		// Fired on every view creation; the unread count arrives asynchronously and only patches
		// the MESSAGE row if it is still there.
		requestData();
		
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Login state can change while another screen is on top, so the PERSONAL row's sub-text is
		// rebuilt on every resume.
		updateUI();
	}

	private void requestData() {
		new TaskManager(Utils.getStandardThreadName("reqeust_personal_index_task"))
		.next(new Task(Task.RunningStatus.WORK_THREAD) {
			
			@Override
			public TaskOperation onExecute(TaskOperation param) {
				// A ServiceException is only printed, so no task params are set and the UI step
				// below sees null and changes nothing.
				try {
					CommonService commonService = new CommonService(HomeMeTabState.this.getContext());
					ResultSupport result = commonService.personal();
					param.setTaskParams(new Object[]{result});
				} catch (ServiceException e) {
					e.printStackTrace();
				}
				return param;
			}
		})
		.next(new Task(Task.RunningStatus.UI_THREAD) {
			
			@Override
			public TaskOperation onExecute(TaskOperation param) {
				Object[] objects = param.getTaskParams();
				if(objects != null && objects.length > 0){
					ResultSupport resultSupport = (ResultSupport) objects[0];
					// The cast assumes the "message_unread" model is an Integer; any other type
					// throws ClassCastException on the UI thread.
					Integer unreadMessage = (Integer) resultSupport.getModel("message_unread");
					if(unreadMessage != null && unreadMessage > 0){
						SettingItemBean item = mAdapter.findItemByKey(SettingItemBean.SettingItemKey.MESSAGE);
						// Once the user has opened the message row, later results never bring the
						// unread hint back, even with a new count.
						if(item != null && !item.hasClicked()){
							item.setSubText(unreadMessage + "条未读消息");
							notifyDataChanged();
						}
					}
				}
				return param;
			}
		})
		.execute();
	}
	
	/**
	 * Marks the item clicked before routing, which is what stops requestData() from re-adding the
	 * unread hint.
	 */
	private void onItemClick(int position) {
		Object obj = mAdapter.getItem(position);
		if (obj instanceof SettingItemBean) {
			final SettingItemBean itemInfo = (SettingItemBean) obj;
			itemInfo.setHasClicked(true);
			Intent intent = itemInfo.getIntent();
			// Rows with an intent open an activity; rows without one are PERSONAL, SERVICES or
			// fall through to a toast of the row text.
			if (intent != null) {
				startIntent(intent);
				if(SettingItemBean.SettingItemKey.MESSAGE == itemInfo.getKey()){
					// Clears the unread hint right after launching messages so the row is plain
					// when the user returns.
					itemInfo.setSubText(null);
					notifyDataChanged();
				}
			} else {
				if (SettingItemBean.SettingItemKey.PERSONAL == itemInfo.getKey()) {
					onPersonalClick(itemInfo);
				}else if(SettingItemBean.SettingItemKey.SERVICES == itemInfo.getKey()){
					callCustomService();
				} else
				Toast.makeText(getContext(), itemInfo.getText(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Only starts login when logged out; the result is ignored because onResume() refreshes the
	 * row via updateUI().
	 */
	private void onPersonalClick(final SettingItemBean itemInfo){
		final DuduAccountManager accountManager = DuduAccountManager.getInstance();
        if(!accountManager.isLogin()){
			accountManager.login(getContext(), new AccountManager.OnLoginResultListener() {
				
				@Override
				public void onResult(int result) {
				}
			});
		}
	}

	/**
	 * Does nothing when there is no PERSONAL item; otherwise the sub-text always reflects the
	 * current login state.
	 */
	private void updateUI() {
		SettingItemBean item = mAdapter.findItemByKey(SettingItemBean.SettingItemKey.PERSONAL);
		if(item != null){
			DuduAccountManager accountManager = DuduAccountManager.getInstance();
			if(accountManager.isLogin()){
				String username = accountManager.getSession("account_username");
				if(!TextUtils.isEmpty(username)){
					item.setSubText(username + " (已登录)");
				}else{
					item.setSubText("已登录");
				}
				notifyDataChanged();
			}else{
				item.setSubText("未登录");
				notifyDataChanged();
			}
		}
	}

	/**
	 * Asks for confirmation first because ACTION_CALL dials at once instead of opening the dialer.
	 */
	private void callCustomService() {
		final String phone = "400-123-4567";
		String msg = "确认要拨打 " + phone + " 号码吗？";
		new AlertDialog.Builder(getContext())
		.setTitle("拨打电话")
		.setMessage(msg)
		.setNegativeButton(R.string.cancel_text, null)
		.setPositiveButton(R.string.confirm_text, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_CALL);
				// Dashes are stripped so the tel: URI holds only digits, e.g. "400-123-4567"
				// becomes "4001234567".
				String number = phone.replace("-", "");
				Uri data = Uri.parse("tel:" + number);
				intent.setData(data);
				Utility.startActivitySafely(getContext(), intent, false);
			}
		}).show();
	}

	private void notifyDataChanged() {
		mAdapter.notifyDataSetChanged();
	}

	private void startIntent(Intent intent) {
		Utility.startActivitySafely(getContext(), intent, false);
	}

	@Override
	public String getTitle() {
		return getContext().getResources().getString(R.string.tab_me);
	}

	/**
	 * List order is display order; items with setClass get an intent and open an activity, while
	 * PERSONAL and SERVICES have none and are handled in onItemClick().
	 */
	private List<SettingItemBean> generateItemInfos() {
		
		final Context context = getContext();
		
		List<SettingItemBean> itemInfos = new ArrayList<SettingItemBean>();
		
		//Settings Items
		
		SettingItemBean itemInfo_personal = new SettingItemBean().setKey(SettingItemBean.SettingItemKey.PERSONAL);
		SettingItemBean itemInfo_balance = new SettingItemBean().setKey(SettingItemBean.SettingItemKey.BALANCE);
		SettingItemBean itemInfo_hongbao = new SettingItemBean().setKey(SettingItemBean.SettingItemKey.HONGBAO);
		SettingItemBean itemInfo_address = new SettingItemBean().setKey(SettingItemBean.SettingItemKey.ADDRESS);
		SettingItemBean itemInfo_chongzhi = new SettingItemBean().setKey(SettingItemBean.SettingItemKey.CHONGZHI);
		SettingItemBean itemInfo_message = new SettingItemBean().setKey(SettingItemBean.SettingItemKey.MESSAGE);
		SettingItemBean itemInfo_shouyi = new SettingItemBean().setKey(SettingItemBean.SettingItemKey.SHOUYI);
		SettingItemBean itemInfo_settings = new SettingItemBean().setKey(SettingItemBean.SettingItemKey.SETTINGS);
		SettingItemBean itemInfo_services = new SettingItemBean().setKey(SettingItemBean.SettingItemKey.SERVICES);
		SettingItemBean itemInfo_help = new SettingItemBean().setKey(SettingItemBean.SettingItemKey.HELP);
		
		itemInfo_personal.setText(getString(R.string.me_personal_info))
				.setIconResId(R.drawable.my_myself_icon).setTopShowSpace(true).setShowArrow(false);
		itemInfo_balance.setText(getString(R.string.me_yue)).setIconResId(R.drawable.my_money_icon)
				.setClass(context, BalanceActivity.class);
		itemInfo_hongbao.setText(getString(R.string.me_hongbao)).setIconResId(R.drawable.my_red_icon)
				.setClass(context, HongBaoActivity.class);
		itemInfo_address.setText(getString(R.string.me_dizhi)).setIconResId(R.drawable.my_address_icon)
				.setClass(context, AddressManagerActivity.class);
		itemInfo_chongzhi.setText(getString(R.string.me_chongzhi)).setIconResId(R.drawable.my_recharge_icon)
				.setClass(context, ChongZhiActivity.class);
		itemInfo_message.setText(getString(R.string.me_xiaoxi)).setIconResId(R.drawable.my_message_icon)
				.setClass(context, MessageActivity.class);
		itemInfo_shouyi.setText(getString(R.string.me_shouyi)).setIconResId(R.drawable.my_earnings_icon).setShowBottomDivider(true)
				.setClass(context, ProfitActivity.class);
		itemInfo_settings.setText(getString(R.string.me_settings)).setIconResId(R.drawable.my_setting_icon)
				.setShowTopDivider(true).setShowBottomDivider(true).setTopShowSpace(true)
				.setClass(context, SettingActivity.class);
		// This sub-text repeats the number dialled in callCustomService(); changing one without
		// the other makes them disagree.
		itemInfo_services.setText(getString(R.string.me_service)).setSubText("400-123-4567")
				.setIconResId(R.drawable.my_service_icon).setShowTopDivider(true).setTopShowSpace(true).setShowArrow(false);
		itemInfo_help.setText(getString(R.string.me_help)).setIconResId(R.drawable.my_help_icon)
				.setBottomShowSpace(true).setShowBottomDivider(true).setClass(context, HelpActivity.class);
		
		itemInfos.add(itemInfo_personal);
		itemInfos.add(itemInfo_balance);
		itemInfos.add(itemInfo_hongbao);
		itemInfos.add(itemInfo_address);
		itemInfos.add(itemInfo_chongzhi);
		itemInfos.add(itemInfo_message);
		itemInfos.add(itemInfo_shouyi);
		itemInfos.add(itemInfo_settings);
		itemInfos.add(itemInfo_services);
		itemInfos.add(itemInfo_help);
		
		return itemInfos;
	}
	
	private String getString(int resId) {
		return getContext().getString(resId);
	}
	
}
