/*
 * Shows one product's details and lets the user pick a quantity and put the product into the cart.
 * The product arrives either as an id extra or through a static handoff set just before the start.
 * onCreate checks that product against the cart held by ProductDataManager, builds the layout, and
 * then runs a three-step task chain that fetches the details and fills the views. mIsInCart
 * switches the action button between adding a new product and confirming a changed quantity, and
 * adding first requires a login and a default address.
 */
package com.pelremex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelremex.android.R;
import com.pelremex.android.biz.AddressDataManager;
import com.pelremex.android.biz.ProductDataManager;
import com.pelremex.android.biz.bean.ProductBean;
import com.pelremex.android.biz.exception.ServiceException;
import com.pelremex.android.biz.result.ResultSupport;
import com.pelremex.android.biz.service.ProductService;
import com.pelremex.android.ui.AutoFitImageView;
import com.pelremex.android.utils.DuduAccountManager;
import com.pelremex.android.utils.Utils;
import com.lee.android.app.BaseActivity;
import com.lee.android.app.task.Task;
import com.lee.android.app.task.TaskManager;
import com.lee.android.app.task.TaskOperation;
import com.lee.android.utils.Utility;

public class ProductDetailActivity extends ActionBarActivity {

    private static final String KEY_PRODUCT_ID = "key_product_id";

    private TextView mNameTextView;
    private TextView mShopTextView;
    private TextView mCurPriceTextView;
    private TextView mOriPriceTextView;
    private TextView mDescTextView;
    private TextView mNumberTextView;
    private TextView mAddToCartTextView;

    private AutoFitImageView mDetailImageView;
    private View mBackView;

    private ProductBean mProductBean;

    /**
     * Quantity shown on screen and saved to the cart. The reduce button never takes it below 1.
     */
    private int mCartCount = 1;
    /**
     * Set when the product is already in the cart. The action button then starts disabled with an
     * in-cart label and is only enabled after the quantity changes.
     */
    private boolean mIsInCart;

    /**
     * Passes a bean to the next instance without intent extras. onCreate clears it after reading,
     * so each handoff is used once.
     */
    private static ProductBean sTempData;

    /**
     * Starts the screen without an id extra, so onCreate takes the handoff path.
     */
    public static void openProductDetailActivity(Context context, ProductBean data) {

        sTempData = data;

        Intent intent = new Intent(context, ProductDetailActivity.class);
        Utility.startActivitySafely(context, intent, false);
    }

    /**
     * An empty id starts nothing.
     */
    public static void openProductDetailActivity(Context context, String productId) {
        if (!TextUtils.isEmpty(productId)) {
            Intent intent = new Intent();
            setIntent(context, intent, productId);
            Utility.startActivitySafely(context, intent, false);
        }
    }

    public static void setIntent(Context context, Intent intent, String productId) {
        intent.setClass(context, ProductDetailActivity.class);
        intent.putExtra(KEY_PRODUCT_ID, productId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String productId = getIntent().getStringExtra(KEY_PRODUCT_ID);
        // On the id path, the cart's own bean wins, with its stored count. Otherwise a new bean
        // holds only the id, and the detail request fills in the rest.
        if (!TextUtils.isEmpty(productId)) {
            ProductBean bean = ProductDataManager.getInstance()
                    .findProductById(productId);
            if (bean != null) {
                mIsInCart = true;
                mProductBean = bean;
            } else {
                mProductBean = new ProductBean();
                mProductBean.setId(productId);
            }
        } else {
            // On the handoff path, the passed bean is kept even when the cart holds one with the
            // same id; only the in-cart flag is set.
            mProductBean = sTempData;
            if (mProductBean != null) {
                ProductBean bean = ProductDataManager.getInstance()
                        .findProductById(mProductBean.getId());
                if (bean != null) {
                    mIsInCart = true;
                }
            }
        }
        // Cleared on every create, so a later id-based open cannot pick up a stale bean.
        sTempData = null;

        // With neither an id nor a handoff bean, there is nothing to show.
        if (mProductBean == null) {
            finish();
            return;
        }

        // Takes the quantity from the bean before init, which sets it to the count shown: 1 for
        // products not in the cart, and for a stored count of 0.
        mCartCount = mProductBean.getCount();
        setContentView(R.layout.layout_product_detail);
        init();
        showActionBar(false);
        showActionBarShadow(false);
        onSetStatusBarColor();

        requestDetailData();
    }

    @Override
    public void onSetStatusBarColor() {
        // Moves the back button below the status bar by adding its height to the top margin, and
        // only when a tint manager exists. Because the height is added, each call pushes the
        // button further down.
        if (getSystemBarTintManager() != null && mBackView != null) {
            int top = BaseActivity.getStatusBarHeight(this);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    mBackView.getLayoutParams();
            params.topMargin += top;

            super.onSetStatusBarColor();
        }
    }

    /**
     * The worker step turns a ServiceException into a failed result with its message, so the last
     * step reports it as a toast.
     */
    private void requestDetailData() {
        final String productId = mProductBean.getId();
        new TaskManager(Utils.getStandardThreadName("request_product_detail"))
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskOperation onExecute(TaskOperation to) {
                        showLoadingView();
                        return to;
                    }
                }).next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskOperation onExecute(TaskOperation to) {
                        ResultSupport res = null;
                        try {
                            ProductService service = new ProductService(getApplicationContext());
                            res = service.requsetProductDetail(productId);
                        } catch (ServiceException e) {
                            e.printStackTrace();
                            res = new ResultSupport(false);
                            res.setResultMsg(e.getMessage());
                        }

                        to.setTaskParams(new Object[] { res });
                        return to;
                    }
                }).next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskOperation onExecute(TaskOperation to) {
                        dismissLoadingView();

                        Object[] params = to.getTaskParams();
                        if (params != null && params.length > 0) {
                            ResultSupport res = (ResultSupport) params[0];
                            if (res.isSuccess()) {
                                Object obj = res.getModel(
                                        "product_detail");
                                ProductBean productBean = null;
                                if (obj instanceof ProductBean) {
                                    productBean = (ProductBean) obj;
                                }

                                if (productBean != null) {
                                    updateDetailLayout(productBean);
                                }

                                // For a product not yet in the cart, the button becomes usable
                                // only once the details arrive as a ProductBean. An in-cart
                                // product keeps the state that init and the quantity buttons set.
                                if (!mIsInCart) {
                                    mAddToCartTextView.setEnabled(productBean != null);
                                }
                            } else {
                                // On failure the views keep their cleared text and the add button
                                // stays disabled.
                                String errorMsg = res.getResultMsg();
                                if (TextUtils.isEmpty(errorMsg)) {
                                    errorMsg = getString(R.string.error_net_message);
                                }
                                Toast.makeText(getApplicationContext(),
                                        errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        }

                        return to;
                    }
                }).execute();
    }

    /**
     * Wires the views and sets the starting quantity. For example, an in-cart bean with count 3
     * shows 3 and a count of 0 shows 1, while a product not in the cart always shows 1, which is
     * also written back to the bean.
     */
    private void init() {
        setActionBarTitle(mProductBean.getName());

        mNameTextView = (TextView) findViewById(R.id.product_detail_name);
        mShopTextView = (TextView) findViewById(R.id.product_detail_shop_name);
        mCurPriceTextView = (TextView) findViewById(R.id.product_detail_current_price);
        mOriPriceTextView = (TextView) findViewById(R.id.product_detail_original_price);
        mDescTextView = (TextView) findViewById(R.id.product_detail_description);
        mNumberTextView = (TextView) findViewById(R.id.product_number_in_cart);
        mAddToCartTextView = (TextView) findViewById(R.id.btn_do_add_to_cart);
        mDetailImageView = (AutoFitImageView) findViewById(R.id.product_detail_image);
        mBackView = findViewById(R.id.back_btn);

        float ratio = 1.0682492F;
        mDetailImageView.setAspectRatio(ratio);

        // setFlags replaces the paint's other flags with strike-through alone.
        mOriPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        if (mProductBean != null) {
            int count = mProductBean.getCount();
            if (count == 0) count = 1;

            if (!mIsInCart) {
                count = 1;
                mProductBean.setCount(count);
            }

            mNumberTextView.setText(String.valueOf(count));
            mCartCount = count;
        }

        // Disabled until the detail request succeeds.
        mAddToCartTextView.setEnabled(false);

        if (mIsInCart) {
            mAddToCartTextView.setText("已在购物车");
            mAddToCartTextView.setEnabled(false);
        }

        // Clears any text before the response arrives, and the shop row stays hidden until a shop
        // name is known.
        initContent();

        findViewById(R.id.btn_reduce_from_cart)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reduceCart();
                    }
                });

        findViewById(R.id.btn_add_to_cart)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addCart();
                    }
                });

        mAddToCartTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAddCart();
            }
        });

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initContent() {
        mNameTextView.setText(null);
        mShopTextView.setText(null);
        mCurPriceTextView.setText(null);
        mOriPriceTextView.setText(null);
        mDescTextView.setText(null);

        mDetailImageView.setImageDrawable(null);

        mShopTextView.setVisibility(View.GONE);
    }

    /**
     * Copies the response into mProductBean so the cart later receives the full data, but the
     * original price is only shown, not stored. Empty name, shop or price values leave the cleared
     * text in place, while the original price and description are set even when empty. The shop
     * and original-price views are hidden when their text is empty.
     */
    private void updateDetailLayout(ProductBean productBean) {
        String name = productBean.getName();
        String shop = productBean.getShop();
        String curPrice = productBean.getPrice();
        String oriPrice = productBean.getOriPrice();
        String detailUrl = productBean.getDetailUrl();
        String desc = productBean.getDescription();
        String imageUrl = productBean.getImageUrl();

        mProductBean.setName(name);
        mProductBean.setShop(shop);
        mProductBean.setPrice(curPrice);
        mProductBean.setDetailUrl(detailUrl);
        mProductBean.setDescription(desc);
        mProductBean.setImageUrl(imageUrl);

        if (!TextUtils.isEmpty(name))
            mNameTextView.setText(name);

        if (!TextUtils.isEmpty(shop))
            mShopTextView.setText(shop);

        if (!TextUtils.isEmpty(curPrice))
            mCurPriceTextView.setText(Utils.foramtPriceText(curPrice));

        mOriPriceTextView.setText(oriPrice);

        mDescTextView.setText(desc);

        mShopTextView.setVisibility(TextUtils.isEmpty(shop) ? View.GONE : View.VISIBLE);
        mOriPriceTextView.setVisibility(TextUtils.isEmpty(oriPrice) ? View.GONE : View.VISIBLE);

        // The image loads from the detail URL, not from imageUrl.
        mDetailImageView.setImageUrl(detailUrl);
    }

    /**
     * Has no upper limit. For an in-cart product, any change turns the button into a confirm
     * button.
     */
    private void addCart() {
        mCartCount++;
        mNumberTextView.setText(String.valueOf(mCartCount));

        if (mIsInCart) {
            mAddToCartTextView.setText(
                    "确认修改");
            mAddToCartTextView.setEnabled(true);
        }
    }

    private void reduceCart() {
        // Stops at 1: from 1 the new count would be 0, so nothing changes.
        int count = mCartCount - 1;
        if (count > 0) {
            mCartCount--;
            mNumberTextView.setText(String.valueOf(mCartCount));

            if (mIsInCart) {
                mAddToCartTextView.setText(
                        "确认修改");
                mAddToCartTextView.setEnabled(true);
            }
        }
    }

    /**
     * Without a login it only starts the login, and without a default address it opens address
     * creation, so the user taps again afterwards. Otherwise it writes the chosen count into the
     * bean, hands it to the cart manager and closes the screen.
     */
    private void doAddCart() {
        DuduAccountManager accMgr = DuduAccountManager.getInstance();
        if (!accMgr.isLogin()) {
            accMgr.login(this);
        } else {
            if (AddressDataManager.getDefaultAddressBean() == null) {
                AddressCreateOrEditActivity.createNewAddress(this, true, null);
            } else {
                mProductBean.setCount(mCartCount);
                ProductDataManager.getInstance().addProductToCart(mProductBean);

                finish();
            }
        }
    }
}
