/*
 * Shows one order fetched by its id: the id arrives as an intent extra, a three-step task chain
 * loads the order off the UI thread, and updateUI fills a header, a product list and a footer.
 * Header and footer are inflated once in init and attached to the ListView, and later updates
 * reach their views through the kept references. updateUI also stores the order number and
 * delivery type. The pay button passes these to ProductPayActivity, and both stay null until a
 * load has succeeded. When a payment screen posts a finishing event, this screen closes too.
 */
package com.pelremex.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelremex.android.R;
import com.pelremex.android.adapter.OrderDetailAdapter;
import com.pelremex.android.biz.bean.AddressBean;
import com.pelremex.android.biz.bean.OrderDetailBean;
import com.pelremex.android.biz.bean.ProductBean;
import com.pelremex.android.biz.exception.ServiceException;
import com.pelremex.android.biz.result.ResultSupport;
import com.pelremex.android.biz.service.OrderService;
import com.pelremex.android.ui.OrderDeliverTrackView;
import com.pelremex.android.utils.Utils;
import com.lee.android.app.event.EventBusWrapper;
import com.lee.android.app.event.Subscribe;
import com.lee.android.app.task.Task;
import com.lee.android.app.task.TaskManager;
import com.lee.android.app.task.TaskOperation;
import com.lee.android.utils.Utility;

public class OrderDetailActivity extends ActionBarActivity {
	/**
	 * Required. onCreate finishes the activity when it is missing or empty. It is used both for
	 * the detail request and for the payment screen.
	 */
	private String mOrderId;
	private OrderService mOrderService;
	private OrderDetailAdapter mDetailAdapter;
	
	private View mRootView;
	private View mHeaderView;
	private View mFooterView;
	private ListView mOrderListView;
	private View mOrderConfirmLayout;
	
	private TextView mOrderIdTextView;
	private TextView mOrderStatusTextView;
	private TextView mOrderCodeTextView;
	private TextView mOrderTimeTextView;
	private TextView mOrderDeliverTypeTextView;
	private TextView mOrderDeliverAddressTextView;
	private TextView mTotalPriceTextView;
	
	private TextView mOrderCodeIndicateTextView;
	private TextView mOrderTimeIndicateTextView;
	
	/**
	 * Both are filled by updateUI from the loaded order and stay null before that, so doPay passes
	 * nulls if called before a successful load.
	 */
	private String mOrderNo;
	private String mDeliverType;

    /**
     * The extra key must match the one onCreate reads, or the screen finishes at once with an
     * error toast.
     */
    public static void openOrderDetailActivity(Context context, String orderId) {
    	Intent intent = new Intent(context, OrderDetailActivity.class);
    	intent.putExtra("key_order_id", orderId);
    	
        Utility.startActivitySafely(context, intent, false);
    }
    
    /**
     * Fills a caller-supplied intent without starting it, for callers that launch the activity
     * themselves; it uses the same extra key as openOrderDetailActivity.
     */
    public static void setIntent(Context context, Intent intent, String orderId) {
    	intent.setClass(context, OrderDetailActivity.class);
    	intent.putExtra("key_order_id", orderId);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The early return comes before setContentView, so init, the request and the event bus
		// registration are all skipped when the id is missing.
		mOrderId = getIntent().getStringExtra("key_order_id");
		if (TextUtils.isEmpty(mOrderId)) {
			Toast.makeText(this, "参数错误，订单ID不能为空", Toast.LENGTH_SHORT).show();
			finish();
			return ;
		}
		
		setContentView(R.layout.layout_order_detail);
		
		init();
		requestOrderDetails();
		
		EventBusWrapper.register(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		EventBusWrapper.unregister(this);
	}
	
	/**
	 * ProductCashPayActivity posts an EventObject with finish set to true after a successful cash
	 * payment, which closes this order screen as well.
	 */
	@Subscribe
	public void onEventMainThread(ProductPayActivity.EventObject eventObject) {
		if (eventObject.finish) {
			finish();
		}
	}
	
	@SuppressLint("InflateParams")
	private void init() {
		mOrderService = new OrderService(this);
		mDetailAdapter = new OrderDetailAdapter(this);
		
		//初始化ui界面
		View headerView = LayoutInflater.from(this).inflate(R.layout.layout_order_detail_header, null);
		View footerView = LayoutInflater.from(this).inflate(R.layout.layout_order_detail_footer, null);
		mHeaderView = headerView;
		mFooterView = footerView;
		
		mRootView = findViewById(R.id.order_detail_root_view);
		mOrderListView = (ListView) findViewById(R.id.order_detail_list_view);
		mOrderConfirmLayout = findViewById(R.id.order_confirm_layout);
		
		mTotalPriceTextView = (TextView) findViewById(R.id.order_cash_number_text);
		//header view
		mOrderIdTextView = (TextView) headerView.findViewById(R.id.order_detail_id);
		mOrderStatusTextView = (TextView) headerView.findViewById(R.id.order_detail_status);
		mOrderCodeTextView = (TextView) headerView.findViewById(R.id.order_product_code);
		mOrderCodeIndicateTextView = (TextView) headerView.findViewById(R.id.order_detail_code);
		mOrderTimeIndicateTextView = (TextView) headerView.findViewById(R.id.order_time);
		mOrderTimeTextView = (TextView) headerView.findViewById(R.id.order_time_value);
		mOrderDeliverTypeTextView = (TextView) headerView.findViewById(R.id.cart_product_send_text);
		mOrderDeliverAddressTextView = (TextView) headerView.findViewById(R.id.cart_product_send_detail_address_text);
		
		// Clears whatever text the layouts hold so nothing is shown for fields until a loaded
		// order fills them.
		mTotalPriceTextView.setText(null);
		mOrderIdTextView.setText(null);
		
		mOrderStatusTextView.setText(null);
		mOrderCodeTextView.setText(null);
		mOrderTimeTextView.setText(null);
		mOrderDeliverTypeTextView.setText(null);
		mOrderDeliverAddressTextView.setText(null);
		
		//确认支付
		findViewById(R.id.order_confirm_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doPay();
			}
		});
		
		// Header and footer are added before setAdapter, which older Android versions require for
		// addHeaderView to be accepted.
		mOrderListView.addHeaderView(mHeaderView);
		mOrderListView.addFooterView(mFooterView);
		mOrderListView.setAdapter(mDetailAdapter);
		mOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long itemId) {
				// List positions include the header. Subtracting the header count maps a row back
				// to an adapter index; a negative result means the header itself was tapped, and
				// one past the products the footer.
				int index = position - mOrderListView.getHeaderViewsCount();
				if (index >= 0 && index < mDetailAdapter.getCount()) {
					ProductBean productBean = (ProductBean) mDetailAdapter.getItem(index);
					ProductDetailActivity.openProductDetailActivity(OrderDetailActivity.this, productBean);
				}
			
			}
		});
	}
	
	private void doPay() {
		ProductPayActivity.openProductPayActivity(this, mOrderId, mOrderNo, mDeliverType);
	}
	
	private void requestOrderDetails() {
		// The three tasks run in order on the stated threads and share one TaskOperation; the work
		// step stores its ResultSupport with setTaskParams and the last UI step reads it back as
		// element 0.
		new TaskManager(Utils.getStandardThreadName("request_order_detail_task"))
        .next(new Task(Task.RunningStatus.UI_THREAD) {
			@Override
			public TaskOperation onExecute(TaskOperation preTaskOperation) {
				// The root stays hidden while loading; only updateUI makes it visible again, so a
				// failed load leaves just the empty view showing.
				mRootView.setVisibility(View.GONE);
				showLoadingView();
				return preTaskOperation;
			}})
			
        .next(new Task(Task.RunningStatus.WORK_THREAD) {
			@Override
			public TaskOperation onExecute(TaskOperation preTaskOperation) {
				ResultSupport resultSupport = null;
				// A ServiceException is turned into a failed ResultSupport carrying its message,
				// so the UI step handles both failure paths the same way.
				try {
					resultSupport = mOrderService.detailOrder(mOrderId);
				} catch (ServiceException e) {
					e.printStackTrace();
					resultSupport = new ResultSupport(false);
					resultSupport.setResultMsg(e.getMessage());
				}
				//发散任务的返回执行结果
				preTaskOperation.setTaskParams(new Object[]{resultSupport});
				return preTaskOperation;
			}})
			
		.next(new Task(Task.RunningStatus.UI_THREAD) {
			@Override
			public TaskOperation onExecute(TaskOperation preTaskOperation) {
				dismissLoadingView();
				
				// If the result succeeds but holds no "order_detail" model, processSuccess stays
				// false and errMsg stays empty. The code then falls back to the network error
				// string below, just as for a failure with no message.
				String errMsg = "";
				boolean processSuccess = false;
				Object[] objs = preTaskOperation.getTaskParams();
				if (objs != null && objs.length > 0) {
					//获取返回执行结果
					ResultSupport resultSupport = (ResultSupport) objs[0];
					if(resultSupport.isSuccess()) {
						OrderDetailBean detailBean = (OrderDetailBean) resultSupport.getModel("order_detail");
						if (detailBean != null) {
							processSuccess = true;
							updateUI(detailBean);
						}
					} else {
						String resultMsg = resultSupport.getResultMsg();
						if(TextUtils.isEmpty(resultMsg)) {
							resultMsg = getString(R.string.error_net_message);
				        }
						errMsg = resultMsg;
						processSuccess = false;
					}
				}
				if (processSuccess) {
					hideEmptyView();
				} else {
					if (TextUtils.isEmpty(errMsg)) {
						errMsg = getString(R.string.error_net_message);
					}
					showEmptyView(errMsg);
				}
				return preTaskOperation;
			}})
			
		.execute();
	}


	/**
	 * Runs on the UI thread from the final task step, only with a non-null bean.
	 */
	private void updateUI(OrderDetailBean detailBean) {
		mRootView.setVisibility(View.VISIBLE);
		int status = detailBean.getStatus();
		String orderId = detailBean.getId();
		String statusText = detailBean.getStatusText();
		String orderTime = detailBean.getOrderTime();
		String deliverCode = detailBean.getDeliverCode();
		String deliverTime = detailBean.getDeliverTime();
		String deliverType = detailBean.getDeliverType();
		String deliverPrice = detailBean.getDeliverPrice();
		String totalPay = detailBean.getTotalPay();
		String productPrice = detailBean.getProductPrice();
		
		// Kept for doPay, which forwards them to the payment screen.
		mOrderNo = orderId;
		mDeliverType = deliverType;
		mOrderIdTextView.setText(orderId);
		mOrderStatusTextView.setText(statusText);
		mTotalPriceTextView.setText(totalPay);
		
		mOrderTimeTextView.setText(orderTime);
		mOrderTimeIndicateTextView.setText("下单时间");
		mOrderCodeTextView.setText(deliverCode);
		mOrderCodeIndicateTextView.setText("取货号码");
		
		if (TextUtils.equals(deliverType, "0")) {
			findViewById(R.id.order_code_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.divider_for_hide).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.order_code_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.divider_for_hide).setVisibility(View.VISIBLE);
		}
		
		// Only status 0 shows the confirm-payment bar; any other value, including unknown ones,
		// hides it.
		if (status == 0) {
			mOrderConfirmLayout.setVisibility(View.VISIBLE);
		} else {
			mOrderConfirmLayout.setVisibility(View.GONE);
		}
		
		// Statuses 1 through 6 hide the price block and show the delivery tracking view fed from
		// getDeliverDetails. Any other value, 0 included, shows product and delivery prices
		// instead.
		if (status == 1 || status == 2 || status ==4 || status ==3 || status ==5 || status ==6) {
			mFooterView.findViewById(R.id.order_detail_footer_price_layout).setVisibility(View.GONE);
			OrderDeliverTrackView deliverTrackView = (OrderDeliverTrackView) (mFooterView.findViewById(R.id.order_detail_footer_deliver_layout));
			deliverTrackView.setVisibility(View.VISIBLE);
			deliverTrackView.setDatas(detailBean.getDeliverDetails());
			
		} else {
			TextView totalPriceTextView = (TextView) mFooterView.findViewById(R.id.cart_total_price_text);
			TextView deliverPriceTextView = (TextView) mFooterView.findViewById(R.id.cart_send_price_text);
			totalPriceTextView.setText(productPrice);
			deliverPriceTextView.setText(deliverPrice);
			mFooterView.findViewById(R.id.order_detail_footer_price_layout).setVisibility(View.VISIBLE);
			mFooterView.findViewById(R.id.order_detail_footer_deliver_layout).setVisibility(View.GONE);
		}
		
		// Only deliverType "1" takes the pickup branch and hides the address section. Any other
		// value, null included, is laid out as home delivery. In both branches deliverTime, when
		// present, goes on a second line under the label.
		if (TextUtils.equals(deliverType, "1")) {
			if (!TextUtils.isEmpty(deliverTime)) {
				mOrderDeliverTypeTextView.setText("门店自提 \n" + deliverTime);
			} else {
				mOrderDeliverTypeTextView.setText("门店自提");
			}
			mHeaderView.findViewById(R.id.product_send_address_layout).setVisibility(View.GONE);
			mHeaderView.findViewById(R.id.address_top_divider).setVisibility(View.GONE);
		} else {
			AddressBean deliverAddressBean = detailBean.getDeliverAddress();
			// With a null address the address text keeps its cleared or previous value. Otherwise
			// it reads name, a space, phone, a newline, then the address if non-empty.
			if (deliverAddressBean != null) {
				StringBuilder addressString = new StringBuilder();
				addressString.append(deliverAddressBean.getName()).
						append(" ").append(deliverAddressBean.getPhoneNumber()).append("\n");
				if (!TextUtils.isEmpty(deliverAddressBean.getAddress())) {
					addressString.append(deliverAddressBean.getAddress());
				}
				mOrderDeliverAddressTextView.setText(addressString.toString());
			}
			if (!TextUtils.isEmpty(deliverTime)) {
				mOrderDeliverTypeTextView.setText("送货上门 \n" + deliverTime);
			} else {
				mOrderDeliverTypeTextView.setText("送货上门");
			}
			mHeaderView.findViewById(R.id.address_top_divider).setVisibility(View.VISIBLE);
			mHeaderView.findViewById(R.id.product_send_address_layout).setVisibility(View.VISIBLE);
		}
		
		
		//fill data into list view
		mDetailAdapter.setDatas(detailBean.getSeller(), detailBean.getProducts());
	}
}
