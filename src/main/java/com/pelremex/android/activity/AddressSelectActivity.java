/*
 * Lets the user pick a block within a given province, city and district, or type free text, and
 * reports the choice on the event bus as an AddressInputView.EventObject before closing. The
 * starter hands an initial block list through the static sTemp, which onCreate takes and clears.
 * Each change in the search bar runs a three-step task that calls AddressService.blockList with
 * the current text. Only the reply whose query still matches mQuery replaces the adapter's rows.
 */
package com.pelremex.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelremex.android.R;
import com.pelremex.android.biz.bean.BlockBean;
import com.pelremex.android.biz.exception.ServiceException;
import com.pelremex.android.biz.result.ResultSupport;
import com.pelremex.android.biz.service.AddressService;
import com.pelremex.android.ui.AddressInputView;
import com.pelremex.android.ui.ProductSearchBar;
import com.pelremex.android.utils.Utils;
import com.lee.android.app.BaseActivity;
import com.lee.android.app.SystemBarTintManager;
import com.lee.android.app.event.EventBusWrapper;
import com.lee.android.app.task.Task;
import com.lee.android.app.task.TaskManager;
import com.lee.android.app.task.TaskOperation;
import com.lee.android.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class AddressSelectActivity extends ActionBarActivity {

	private String mProvince;
	
	private String mCity;
	
	private String mDistrict;
	
	/**
	 * Starts empty, so the first request in onCreate asks for blocks with no filter text.
	 */
	private String mQuery = "";
	
	private BlockAdapter mAdapter;
	
	private List<BlockBean> mBlocks;
	
	private ProductSearchBar mSearchBar;
	
	/**
	 * Carries the block list from startAddressSelectActivity to the new instance without putting
	 * it in the Intent. It is cleared on read, so a later launch cannot see an older list.
	 */
	private static List<BlockBean> sTemp = null;
	
	/**
	 * The context must be an Activity, because it is cast to one to set the slide-in-from-bottom
	 * transition.
	 */
	public static void startAddressSelectActivity(Context context, String province,
			String city, String district, List<BlockBean> blocks) {
		
		Intent i = new Intent(context, AddressSelectActivity.class);
		i.putExtra("key_province", province);
		i.putExtra("key_city", city);
		i.putExtra("key_district", district);
		sTemp = blocks;
		Utility.startActivitySafely(context, i, false);
		((Activity) context).overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.hold);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_address_select);
		showActionBar(false);
		showActionBarShadow(false);
		mProvince = getIntent().getStringExtra("key_province");
		mCity = getIntent().getStringExtra("key_city");
		mDistrict = getIntent().getStringExtra("key_district");
		// Shown at once, then replaced when the initial request in onCreate returns with a reply
		// that matches the query.
		mBlocks = sTemp;
		sTemp = null;
		
		mSearchBar = (ProductSearchBar) findViewById(R.id.search_bar);
		mSearchBar.setHint("请输入地址");
		mSearchBar.setOnTextChangedListener(new ProductSearchBar.OnTextChangedListener() {
			
			@Override
			public void onTextChanged(Editable s) {
				doTextChanged(s);
				// The button label depends only on whether the field is empty, switching between
				// two texts.
				mSearchBar.setButtonText(s.length() > 0 ? "确定" : "取消");
			}
		});
		mSearchBar.setOnSearchBarListener(new ProductSearchBar.OnSearchBarListener() {

			@Override
			public void onSearch(String query) {
				Utility.hideInputMethod(AddressSelectActivity.this, 
						getWindow().getDecorView());
				// Free text is reported with an empty id, which separates it from a picked block,
				// which carries the block's id.
				EventBusWrapper.post(new AddressInputView.EventObject(query, ""));
				// finish and onBackPressed are posted to the search bar's queue. They run after
				// the current callback and the keyboard hide request, not from inside the
				// listener.
				mSearchBar.post(new Runnable() {
					
					@Override
					public void run() {
						
						finish();
					}
				});
			}

			@Override
			public void onCancel() {
				Utility.hideInputMethod(AddressSelectActivity.this, 
						getWindow().getDecorView());
				mSearchBar.post(new Runnable() {
					
					@Override
					public void run() {
						
						onBackPressed();
					}
				});
			}
		});
		mAdapter = new BlockAdapter(this);
		final ListView listview = (ListView) findViewById(R.id.address_listview);
		listview.setAdapter(mAdapter);
		listview.setDividerHeight(0);
		listview.setDivider(new ColorDrawable(getResources().getColor(R.color.common_divider_line)));
		mAdapter.setData(mBlocks);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Positions count header rows, so those are subtracted; a tap on a header gives a
				// negative value and is ignored.
				int pos = position - listview.getHeaderViewsCount();
				if (pos >= 0) {
					// finish runs before the event is posted. Both happen in the same callback, so
					// the result is still delivered.
					finish();
					BlockBean block = (BlockBean) mAdapter.getItem(pos);
					EventBusWrapper.post(new AddressInputView.EventObject(block.getName(), block.getId()));
				}
			}
			
		});
		onSetStatusBarColor();
		requestBlockList(mProvince, mCity, mDistrict, mQuery);
	}
	
	@Override
	public void onSetStatusBarColor() {
		
		// Does nothing until mSearchBar is assigned, which is why onCreate calls it again after
		// the search bar lookup. The padding pushes the search bar below the status bar by its
		// height.
		if (getSystemBarTintManager() != null && mSearchBar != null) {
			SystemBarTintManager tintManager = this.getSystemBarTintManager();
	        if (tintManager != null) {
				int statusBarHeight = BaseActivity.getStatusBarHeight(this);
				mSearchBar.setPadding(0, statusBarHeight, 0, 0);
	            super.onSetStatusBarColor();
	        }
		}
	}
	
	@Override
	public void finish() {
		
		super.finish();
		// The exit slides down to the bottom, matching the slide-in from the bottom that the start
		// method sets.
		overridePendingTransition(0, R.anim.slide_out_to_bottom);
	}
	
	private void doTextChanged(Editable s) {
		mQuery = s.toString();
		// Each keystroke starts a new request. A reply is applied only while its query is still the
		// current text, so a slow earlier reply cannot overwrite a newer one.
		requestBlockList(mProvince, mCity, mDistrict, mQuery);
	}
	
	private void requestBlockList(final String province, 
			final String city, final String district, final String query) {
		new TaskManager(Utils.getStandardThreadName("request_block_list"))
		.next(new Task(Task.RunningStatus.UI_THREAD) {
			
			// A pass-through step that changes nothing before the worker step.
			@Override
			public TaskOperation onExecute(TaskOperation operation) {
				return operation;
			}
		})
		.next(new Task(Task.RunningStatus.WORK_THREAD) {
			
			@Override
			public TaskOperation onExecute(TaskOperation operation) {
				ResultSupport result = null;
				try {
					
					AddressService service = 
							new AddressService(AddressSelectActivity.this);
					// A ServiceException is turned into a failed ResultSupport with its message,
					// so the final step can always read index 0.
					result = service.blockList(province, city, district, query);
				} catch (ServiceException e) {
					e.printStackTrace();
					result = new ResultSupport(false);
					result.setResultMsg(e.getMessage());
				}
				operation.setTaskParams(new Object[] {result});
				return operation;
			}
		})
		.next(new Task(Task.RunningStatus.UI_THREAD) {
			
			@SuppressWarnings("unchecked")
			@Override
			public TaskOperation onExecute(TaskOperation operation) {
				ResultSupport result = (ResultSupport) operation.getTaskParams()[0];
				if (!query.equals(mQuery)) {
					return operation;
				}
				if (result.isSuccess()) {
					List<BlockBean> list = (List<BlockBean>) result.getModel("key_block_list");
					
					// A null list from a successful reply clears the rows, because setData treats
					// null as empty.
					mAdapter.setData(list);
				} else {
					
					// A failed reply for the current query clears the list rather than keeping the
					// rows from an earlier query.
					mAdapter.setData(null);
				}
				return operation;
			}
		})
		.execute();
	}


	private static class BlockAdapter extends BaseAdapter {

		private List<BlockBean> mBlocks = new ArrayList<BlockBean>();
		
		private final Context mContext;
		
		private BlockAdapter(Context context) {
			mContext = context;
		}
		
		/**
		 * Copies the elements into the adapter's own list. Later changes to the caller's list do
		 * not reach the rows until setData is called again.
		 */
		public void setData(List<BlockBean> blocks) {
			mBlocks.clear();
			if (blocks != null) {
				
				mBlocks.addAll(blocks);
			}
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			
			return mBlocks.size();
		}

		@Override
		public Object getItem(int position) {
			return mBlocks.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			// Every row reports id 0, so item clicks rely on position, not id.
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BlockBean block = mBlocks.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.layout_address_list_item, null);
				// Needed because the row is inflated without a parent.
				convertView.setLayoutParams(
						new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
								AbsListView.LayoutParams.WRAP_CONTENT));
			}
			TextView textView = (TextView) convertView.findViewById(R.id.text);
			textView.setText(block.getName());
			return convertView;
		}
		
	}
}
