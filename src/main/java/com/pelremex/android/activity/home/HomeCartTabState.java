/*
 * Shows the logged-in user's cart as a list with a delivery-choice header and a price footer, and
 * lets the user open a product or place an order. onResume picks one of three screens (login hint,
 * empty cart or list) and refreshes the local copy of the cart from ProductDataManager. cartCheck
 * fetches prices from OrderService through a UI, worker, UI task chain and is throttled by
 * mLastCheckTime unless forced. Cart edits arrive as EventObject posts on the event bus between
 * onCreate and onDestroy; they reset the throttle and trigger a recheck. createOrder uses the same
 * task chain to create an order and then opens the payment screen.
 */
package com.pelremex.android.activity.home;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lee.android.NoProGuard;
import com.pelremex.android.R;
import com.pelremex.android.activity.AddressCreateOrEditActivity;
import com.pelremex.android.activity.MainActivity;
import com.pelremex.android.activity.ProductDetailActivity;
import com.pelremex.android.activity.ProductPayActivity;
import com.pelremex.android.adapter.CartAdapter;
import com.pelremex.android.biz.AddressDataManager;
import com.pelremex.android.biz.ProductDataManager;
import com.pelremex.android.biz.bean.ProductBean;
import com.pelremex.android.biz.exception.ServiceException;
import com.pelremex.android.biz.result.ResultSupport;
import com.pelremex.android.biz.service.OrderService;
import com.pelremex.android.ui.ProductSendView;
import com.pelremex.android.utils.AccountManager;
import com.pelremex.android.utils.DuduAccountManager;
import com.pelremex.android.utils.Utils;
import com.lee.android.app.event.EventBusWrapper;
import com.lee.android.app.event.Subscribe;
import com.lee.android.app.task.Task;
import com.lee.android.app.task.TaskManager;
import com.lee.android.app.task.TaskOperation;

import java.util.ArrayList;
import java.util.List;

public class HomeCartTabState extends AbsBaseTabState implements NoProGuard {

	/**
	 * Minimum gap of 120000 ms between unforced cart checks; for example, a resume 90 s after the
	 * last check keeps the prices already shown.
	 */
	private static final long REQUEST_DURATION = 2 * 60 * 1000; // 2分钟

	private View mRootView = null;
	private ListView mCartListView;
	private CartAdapter mCartAdapter;
	
	private ProductSendView mProductSendView;
	private FooterHolder mFooterHolder;
	private TextView mTotalPriceView;
	private View mCartConfirmView;
	private View mCartConfirmLayout;
	private View mLoginHintLayout;
	private View mCartEmptyLayout;
	/**
	 * Local copy of the cart rows that the adapter shows; it is refilled from ProductDataManager
	 * on resume and edited in place on remove events.
	 */
	private List<ProductBean> mProductsInCart = new ArrayList<ProductBean>();
	/**
	 * Time at which the last cart check finished; 0 lets the next check pass the throttle.
	 */
	private long mLastCheckTime;
	private OrderService mOrderService;

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Context context = getContext();
		mRootView = LayoutInflater.from(context).inflate(
				R.layout.home_cart_layout, container, false);
		init(mRootView);

		return mRootView;
	}

	/**
	 * Builds the list as a header (delivery choice), the cart rows and a footer (price breakdown),
	 * then wires the buttons. It is called from onCreateView, so every view field is set before
	 * onResume reads them.
	 */
	private void init(View rootView) {

		mOrderService = new OrderService(getContext());

		mCartAdapter = new CartAdapter(getContext());
		
		mProductSendView = new ProductSendView(getContext());
		mProductSendView.setDeliverTypeChangedListener(new ProductSendView.OnDeliverTypeChangedListener() {
			
			@Override
			public void onDeliverTypeChanged() {
				// Delivery type "0" with no default address sends the user to create one. The
				// price is rechecked in every case, forced and with a loading view, because the
				// check sends the delivery type and address to the service.
				if (TextUtils.equals(mProductSendView.getDeliverType(), "0")) {
					if (AddressDataManager.getDefaultAddressBean() == null) {						
						AddressCreateOrEditActivity.createNewAddress(getContext(), true, null);
					}
				}
				
				cartCheck(true,true);
			}
		});
		
		mFooterHolder = new FooterHolder(getContext());

		mCartListView = (ListView) rootView.findViewById(R.id.cart_list_view);
		mCartListView.addHeaderView(mProductSendView);
		mCartListView.addFooterView(mFooterHolder.footerView);
		mCartListView.setAdapter(mCartAdapter);
		mCartListView.setDivider(null);
		mCartListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions count the header view, so position 1 is cart item 0; a click on
				// the header gives -1 and is ignored.
				int i = position - mCartListView.getHeaderViewsCount();
				if (i >= 0) {
					ProductBean product = (ProductBean) mCartAdapter.getItem(i);
					ProductDetailActivity.openProductDetailActivity(getContext(), product);
				}
			}
		});
		
		mTotalPriceView = (TextView) rootView.findViewById(R.id.cart_cash_number_text);
		mCartConfirmView = rootView.findViewById(R.id.cart_confirm_text);
		mCartConfirmLayout = rootView.findViewById(R.id.cart_confirm_layout);
		mLoginHintLayout = rootView.findViewById(R.id.login_hint_container);
		mCartEmptyLayout = rootView.findViewById(R.id.cart_empty_container);		
		
		rootView.findViewById(R.id.login_hint_login_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DuduAccountManager.getInstance().login(getContext(), new AccountManager.OnLoginResultListener() {

					@Override
					public void onResult(int resultCode) {
						// Rebuilds the screen whatever the result code, so a successful login
						// replaces the login hint with the cart.
						HomeCartTabState.this.onResume();
					}
				});
			}
		});
		
		rootView.findViewById(R.id.cart_empty_hint_browse).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.selectTab("tag_recom");
			}
		});
		
		mCartConfirmView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createOrder();
			}
		});
	}

	/**
	 * @return the title of this state.
	 */
	@Override
	public String getTitle() {
		return getContext().getResources().getString(R.string.tab_cart);
	}

	@Override
	public void onCreate(Bundle data, Bundle storedState) {
		super.onCreate(data, storedState);
		// Registered for the whole state lifetime, not only while resumed, so cart events posted
		// while another tab is showing still update mProductsInCart.
		EventBusWrapper.register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusWrapper.unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// While a loading view is showing, the screen is left untouched.
		if (!isShowingLoadingView()) {
			mLoginHintLayout.setVisibility(View.GONE);
			mCartEmptyLayout.setVisibility(View.GONE);
			mCartListView.setVisibility(View.VISIBLE);
			mCartConfirmLayout.setVisibility(View.VISIBLE);
			
			// Starts with the list visible, then hides it for the login hint or the empty-cart
			// hint.
			boolean isLogin = DuduAccountManager.getInstance().isLogin();
			if (!isLogin) {
				mLoginHintLayout.setVisibility(View.VISIBLE);
				mCartListView.setVisibility(View.GONE);
				mCartConfirmLayout.setVisibility(View.GONE);
			} else {
				List<ProductBean> list = ProductDataManager.getInstance().getProductsInCart();
				// A null list keeps the previous copy rather than clearing it.
				if (list != null) {
					mProductsInCart.clear();
					mProductsInCart.addAll(list);
				}
				
				if (mProductsInCart.isEmpty()) {
					mProductSendView.reset();
					mCartEmptyLayout.setVisibility(View.VISIBLE);
					mCartListView.setVisibility(View.GONE);
					mCartConfirmLayout.setVisibility(View.GONE);
				} else {
					mCartAdapter.setData(mProductsInCart);
					mProductSendView.updateDefaultAddress();
										
					// Unforced and silent: it reaches the service only when the last check is at
					// least two minutes old.
					cartCheck(false, false);
				}						
			}
		}
	}

	/**
	 * force skips the two-minute throttle and showLoading wraps the request in the loading view.
	 * An empty cart never reaches the service.
	 */
	private void cartCheck(boolean force, final boolean showLoading) {
		if (System.currentTimeMillis()- mLastCheckTime < REQUEST_DURATION && !force) {			
			return;
		}		
		
		if (mProductsInCart.size() == 0) {
			return;
		}
		
		// The worker thread gets a snapshot, so later edits to mProductsInCart on the UI thread do
		// not change the list being sent.
		final List<ProductBean> products = new ArrayList<ProductBean>(mProductsInCart);
		new TaskManager(Utils.getStandardThreadName("cart_check_task")).
		next(new Task(Task.RunningStatus.UI_THREAD) {
			@Override
			public TaskOperation onExecute(TaskOperation parameter) {
				if (showLoading) {
					showLoadingView();
				}
				return parameter;
			}
		}).next(new Task(Task.RunningStatus.WORK_THREAD) {
			@Override
			public TaskOperation onExecute(TaskOperation parameter) {				
				ResultSupport result = null;
				try {
					String addrType = mProductSendView.getDeliverType();
					String addressId = mProductSendView.getDeliverAddressId();				
					// A ServiceException leaves result null, which the last step treats as nothing
					// to update.
					result = mOrderService.cartCheck(addrType, addressId, products);
				} catch (ServiceException e) {
					e.printStackTrace();
				}
				parameter.setTaskParams(new Object[]{result});
				return parameter;
			}
		}).next(new Task(Task.RunningStatus.UI_THREAD) {
			@Override
			public TaskOperation onExecute(TaskOperation parameter) {				
				if (showLoading) {
					dismissLoadingView();
				}
				
				// Set even when the request failed, so a failure also holds off unforced checks
				// for two minutes.
				mLastCheckTime = System.currentTimeMillis();
				
				ResultSupport result = (ResultSupport) parameter.getTaskParams()[0];
				// Result code 0 means success. Each price field is written only when it is
				// non-empty, so a missing field keeps its earlier text.
				if(result != null && result.getResultCode() == 0){
					String producePrice = (String) result.getModel("product_price");
					String deliverPrice = (String) result.getModel("deliver_price");
					String needPay = (String) result.getModel("needpay");
					String payMsg = (String) result.getModel("paymsg");
					
					if (!TextUtils.isEmpty(producePrice)) {
						mFooterHolder.totalPriceView.setText(Utils.foramtPriceText(producePrice));
					}
					
					if (!TextUtils.isEmpty(deliverPrice)) {
						mFooterHolder.sendPriceView.setText(Utils.foramtPriceText(deliverPrice));
					}
					
					if (!TextUtils.isEmpty(needPay)) {
						mTotalPriceView.setText(Utils.foramtPriceText(needPay));						
					}
					
					mProductSendView.setPayMessage(payMsg);
				}
				
				return parameter;
			}
		}).execute();
			
	}

	/**
	 * Sums each product's total price and rounds to cents. For example, 3.333 + 1.2 = 4.533
	 * becomes 453.3, which rounds to 453 and gives 4.53. The footer's send price is set to 0.
	 */
	private void calcTotalPrice(List<ProductBean> products) {
		if (products == null || products.isEmpty()) {
			return;
		}

		float totalPrice = 0;
		for (ProductBean product : products) {
			totalPrice += product.getTotalPrice();
		}

		totalPrice = Math.round(totalPrice * 100f) / 100f;
		mTotalPriceView.setText(Utils.foramtPriceText(String.valueOf(totalPrice)));
		mFooterHolder.updateTotalPrice(totalPrice, 0);
	}

	/**
	 * Holds the footer, inflated without a parent, which the list adopts through addFooterView;
	 * its two text views show the product price and the delivery price.
	 */
	private static class FooterHolder {

		public View footerView;

		private TextView totalPriceView;
		private TextView sendPriceView;

		public FooterHolder(Context context) {
			footerView = LayoutInflater.from(context).inflate(
					R.layout.layout_cart_product_price, null/* root */, false);
			totalPriceView = (TextView) footerView.findViewById(R.id.cart_total_price_text);
			sendPriceView = (TextView) footerView.findViewById(R.id.cart_send_price_text);
		}

		public void updateTotalPrice(float totalPrice, float sendPrice) {
			totalPriceView.setText(Utils.foramtPriceText(String.valueOf(totalPrice)));
			sendPriceView.setText(Utils.foramtPriceText(String.valueOf(sendPrice)));
		}
	}

	/**
	 * Cart change message: remove drops the product from the cart, while productChanged only
	 * invalidates the prices.
	 */
	public static class EventObject {
		public ProductBean product;
		public boolean remove;
		public boolean productChanged;

		public EventObject() {

		}
		
		public EventObject(ProductBean product, boolean remove) {
			this.product = product;
			this.remove = remove;
		}

		public EventObject setProductChanged(boolean productChanged) {
			this.productChanged = productChanged;
			return this;
		}
	}

	/**
	 * Removes the product from the shared cart by id (null when the product is null) and from the
	 * local list by equals; either flag zeroes mLastCheckTime. An emptied cart shows the empty
	 * hint. Otherwise a resumed tab rechecks at once with a loading view, and a hidden tab keeps
	 * mLastCheckTime at 0 so that its next onResume check goes through.
	 */
	@Subscribe
	public void onEventMainThread(EventObject event) {
		if (event.remove) {
			String productId = null;
			if (event.product != null) {
				productId = event.product.getId();
			} 
			
			ProductDataManager.getInstance().removeProductFromCart(productId);
			
			// The adapter is refreshed only when the local list actually held the product.
			boolean result = mProductsInCart.remove(event.product);
			if (result) {
				mCartAdapter.setData(mProductsInCart);
			}
			
			mLastCheckTime = 0;
		}
		
		if (event.productChanged) {
			mLastCheckTime = 0;
		} 
		
		if (mProductsInCart.size() == 0) {
			mProductSendView.reset();
			mCartEmptyLayout.setVisibility(View.VISIBLE);
			mCartListView.setVisibility(View.GONE);
			mCartConfirmLayout.setVisibility(View.GONE);
		} else if (isResumed()){
			cartCheck(true, true);
		} else {
			mLastCheckTime = 0;
		}

	}

	/**
	 * Refuses to start without a default address or with delivery type "-1", showing a short toast
	 * in each case.
	 */
	private void createOrder() {
		if (AddressDataManager.getDefaultAddressBean() == null) {
			Toast.makeText(getContext(), "你还没有设置默认地址", Toast.LENGTH_SHORT).show();
			return ;
		}
		
		String addrType = mProductSendView.getDeliverType();
		if (TextUtils.equals("-1", addrType)) {
			Toast.makeText(getContext(), "请选择取货方式", Toast.LENGTH_SHORT).show();
			return ;
		}
		
		new TaskManager(Utils.getStandardThreadName("create_order_task")).
		next(new Task(Task.RunningStatus.UI_THREAD) {
			@Override
			public TaskOperation onExecute(TaskOperation parameter) {				
				showLoadingView(getContext().getResources().getString(R.string.order_create_loading_text));								
				return parameter;
			}
		}).next(new Task(Task.RunningStatus.WORK_THREAD) {
			@Override
			public TaskOperation onExecute(TaskOperation parameter) {				
				ResultSupport result = null;
				try {
					String addrType = mProductSendView.getDeliverType();
					String addrId = mProductSendView.getDeliverAddressId();
					result = mOrderService.createOrder(addrType, addrId, mProductsInCart);
				} catch (ServiceException e) {
					e.printStackTrace();
					// A failure becomes an unsuccessful result carrying the exception message, so
					// the last step has a result to report.
					result = new ResultSupport(false);
					result.setResultMsg(e.getMessage());
				}
				parameter.setTaskParams(new Object[]{result});
				return parameter;
			}
		}).next(new Task(Task.RunningStatus.UI_THREAD) {
			@Override
			public TaskOperation onExecute(TaskOperation parameter) {				
				dismissLoadingView();
				
				Object[] params = parameter.getTaskParams();
				if (params != null && params.length > 0) {
					ResultSupport result = (ResultSupport) params[0];
					// Success opens the payment screen with the delivery type and the full result.
					// Failure shows the service message, or the default failure string when that
					// message is empty.
					if (result.isSuccess()) {
						String deliverType = mProductSendView.getDeliverType();
						ProductPayActivity.openProductPayActivity(getContext(), deliverType, true, result);
					} else {
						String msg = result.getResultMsg();
						if (TextUtils.isEmpty(msg)) {
							msg = getContext().getString(R.string.order_create_fail_text);
						}
						
						Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
					}
				}
				return parameter;
			}
		}).execute();		
	}
	
}
