/*
 * Checkout screen for one order. The order id and number come either from intent extras or from a
 * ResultSupport parked in the static sTemp. PayService then fetches pre-payment details on a
 * background task chain, and the screen renders the prices and the enabled payment methods. The
 * user picks one of three mutually exclusive payment checkboxes and, for deliver types "0" and
 * "1", a time, and doPay hands everything to PayService. mShowDialogTip decides whether finish()
 * asks for confirmation first. mClearCarts, which only the second launcher can set, makes
 * cancelling, a pre-pay error or the pay result callback empty ProductDataManager's products.
 */
package com.pelremex.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelremex.android.R;
import com.pelremex.android.biz.ProductDataManager;
import com.pelremex.android.biz.bean.OrderPayBean;
import com.pelremex.android.biz.exception.ServiceException;
import com.pelremex.android.biz.result.ResultSupport;
import com.pelremex.android.biz.service.PayService;
import com.pelremex.android.ui.DeliverTimeDialog;
import com.pelremex.android.utils.Utils;
import com.lee.android.app.event.EventBusWrapper;
import com.lee.android.app.event.Subscribe;
import com.lee.android.app.task.Task;
import com.lee.android.app.task.TaskManager;
import com.lee.android.app.task.TaskOperation;
import com.lee.android.ui.dialog.AlertDialog;
import com.lee.android.utils.Utility;

import java.util.Calendar;
import java.util.List;

public class ProductPayActivity extends ActionBarActivity {
    
    /**
     * Set from extras, or replaced in onCreate by the orderid in the parked ResultSupport; prePay
     * runs only when this is non-empty.
     */
    private String mOrderId;
    private String mOrderNo;
    /**
     * Chosen delivery or pickup time text. doPay refuses to pay while it is empty for types "0"
     * and "1", so this empty start forces a choice unless onCreate presets a default.
     */
    private String mDeliverTime = "";
    private String mDeliverType = "0"; // "0": 配送，"1"：自提
    
    private PayService mPayService;
    
    private TextView mDeliverTypeTextView;
    private TextView mProductPrictTextView;
    private TextView mDeliverPrictTextView;
    private TextView mTotalPrictTextView;
    
    private CheckBox mCheckboxWeixin;
    private CheckBox mCheckboxZhifubao;
    private CheckBox mCheckboxCash;
    
    /**
     * Stays false unless the launcher passed key_clear_cart true; onCreate uses the current value
     * as the extra's default.
     */
    private boolean mClearCarts;
    
    /**
     * While true, finish() shows a confirmation dialog. Paths that should close without a prompt
     * set it false before calling finish().
     */
    private boolean mShowDialogTip = true;

    /**
     * Launches with a known order id and number; key_clear_cart is not put, so mClearCarts stays
     * false.
     */
    public static void openProductPayActivity(Context context, String orderid, String orderNo, String deliverType) {
        Intent intent = new Intent(context, ProductPayActivity.class);
        intent.putExtra("key_order_id", orderid);
        intent.putExtra("key_order_no", orderNo);
        intent.putExtra("key_deliver_type", deliverType);
        Utility.startActivitySafely(context, intent, false);
    }
    
    /**
     * Launches without order extras: the result is parked in sTemp, and onCreate reads orderid,
     * orderno, totalpay and needpay from it. The static slot holds a single result, so a second
     * call before the activity is created replaces the first.
     */
    public static void openProductPayActivity(Context context, String deliverType, boolean clearCartIfSucceed, ResultSupport result) {
        sTemp = result;
        Intent intent = new Intent(context, ProductPayActivity.class);
        intent.putExtra("key_deliver_type", deliverType);
        intent.putExtra("key_clear_cart", clearCartIfSucceed);
        Utility.startActivitySafely(context, intent, false);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent extras are read first; the sTemp block below may override mOrderId and mOrderNo.
        mOrderId = getIntent().getStringExtra("key_order_id");
        mOrderNo = getIntent().getStringExtra("key_order_no");
        mDeliverType = getIntent().getStringExtra("key_deliver_type");
        mClearCarts = getIntent().getBooleanExtra("key_clear_cart", mClearCarts);
        mPayService = new PayService(this);
        
        setContentView(R.layout.layout_product_pay);
        
        // init() must run before the sTemp block, prePay and updateDeliverType, because they write
        // into the text views it looks up.
        init();
        // The parked result is taken and the slot cleared at once, so only this creation consumes
        // it; a later launch through the first method finds null.
        Object temp = sTemp;
        sTemp = null;
        if (temp instanceof ResultSupport) {
            ResultSupport result = (ResultSupport) temp;
            mOrderId = (String) result.getModel("orderid");
            mOrderNo = (String) result.getModel("orderno");
            String totalPay = (String) result.getModel("totalpay");
            String needPay = (String) result.getModel("needpay");
            // These price texts are provisional; a successful prePay overwrites both through
            // updateUI.
            mProductPrictTextView.setText(Utils.foramtPriceText(totalPay));
            mTotalPrictTextView.setText(Utils.foramtPriceText(needPay));
        }
        
        // Runs after the sTemp block, so an order id supplied there is the one sent.
        prePay();
        String txt = "";
        // For delivery, a "today, deliver now" default is preset only before 20:00. At 19:45
        // HOUR_OF_DAY is 19 and the default is stored. At 20:10 it is 20, so mDeliverTime stays
        // empty and the row asks the user to pick a time.
        if (TextUtils.equals("0", mDeliverType)) {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if (hour < 20) {
                mDeliverTime  = "今天" + " " + " " + "立即配送";
                txt = mDeliverTime;
            } else {
                mDeliverTime  = "";
                txt = "请选择时间";
            }
        }
        updateDeliverType(txt);
        
        // Registers this instance for EventObject posts handled in onEventMainThread; onDestroy
        // undoes it.
        EventBusWrapper.register(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusWrapper.unregister(this);
    }
    
    @Subscribe
    public void onEventMainThread(EventObject event) {
        // Only events with finish true close the screen; the event this class posts from its own
        // cancel confirmation carries false and is ignored. mShowDialogTip is cleared first so
        // finish() closes without the prompt.
        if (event.finish) {
            mShowDialogTip = false;
            finish();
        }
    }
    
    private void init() {
        findViewById(R.id.pay_do_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPay();
            }
        });
        
        // Tapping a payment row toggles its checkbox, which fires the exclusivity listener
        // attached below.
        findViewById(R.id.pay_type_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckboxWeixin.toggle();
            }
        });
        
        findViewById(R.id.pay_type_zhifubao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckboxZhifubao.toggle();
            }
        });
        
        findViewById(R.id.pay_type_cash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckboxCash.toggle();
            }
        });
        
        findViewById(R.id.product_send_type_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSelectDeliverTime();
            }
        });
        
        mDeliverTypeTextView  = (TextView) findViewById(R.id.product_send_text);
        mProductPrictTextView = (TextView) findViewById(R.id.pay_total_price_text);
        mDeliverPrictTextView = (TextView) findViewById(R.id.pay_send_price_text);
        mTotalPrictTextView   = (TextView) findViewById(R.id.pay_cash_number_text);
        
        mCheckboxWeixin   = (CheckBox) findViewById(R.id.pay_checkbox_weixin);
        mCheckboxZhifubao = (CheckBox) findViewById(R.id.pay_checkbox_zhifubao);
        mCheckboxCash     = (CheckBox) findViewById(R.id.pay_checkbox_cash);
        
        // Keeps at most one payment checkbox checked: checking one unchecks the other two.
        // Unchecking changes nothing else, so none may end up checked, and doPay rejects that
        // case.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (buttonView == mCheckboxWeixin) {
                        mCheckboxZhifubao.setChecked(false);
                        mCheckboxCash.setChecked(false);
                    } else if (buttonView == mCheckboxZhifubao) {
                        mCheckboxWeixin.setChecked(false);
                        mCheckboxCash.setChecked(false);
                    } else if (buttonView == mCheckboxCash) {
                        mCheckboxWeixin.setChecked(false);
                        mCheckboxZhifubao.setChecked(false);
                    }
                }
            }
        };
        mCheckboxWeixin.setOnCheckedChangeListener(listener);
        mCheckboxZhifubao.setOnCheckedChangeListener(listener);
        mCheckboxCash.setOnCheckedChangeListener(listener);
    }

    @Override
    public void finish() {
        // With the flag set, closing waits for the dialog. The negative button only dismisses it
        // and the screen stays. The positive button clears products when mClearCarts is set, posts
        // EventObject(false), selects the order tab, and calls the superclass finish directly so
        // this override is not entered again.
        if (mShowDialogTip) {
            new AlertDialog.Builder(this)
            .setTitle("取消支付")
            .setMessage("确定取消支付吗？")
            .setNegativeButton(R.string.cancel_text, null)
            .setPositiveButton(R.string.confirm_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mClearCarts) {
                        ProductDataManager.getInstance().clearProducts();
                    }
                    EventBusWrapper.post(new EventObject(false));
                    MainActivity.selectTab("tag_order");
                    ProductPayActivity.super.finish();
                }
            })
            .show();
        } else {
            // Without the prompt, the order tab is still selected before closing.
            MainActivity.selectTab("tag_order");
            super.finish();
        }
    }
    
    /**
     * Three chained tasks: show loading on the UI thread, call PayService.prePay on a worker, then
     * render on the UI thread. When mOrderId is empty nothing runs, and the prices set in onCreate
     * stay.
     */
    private void prePay() {
        if (!TextUtils.isEmpty(mOrderId)) {
            new TaskManager(Utility.getStandardThreadName("pre_pay_task"))
            .next(new Task(Task.RunningStatus.UI_THREAD) {
                @Override
                public TaskOperation onExecute(TaskOperation param) {
                    showLoadingView();
                    return param;
                }
            })
            .next(new Task(Task.RunningStatus.WORK_THREAD) {
                @Override
                public TaskOperation onExecute(TaskOperation param) {
                    ResultSupport result = null;
                    try {
                        result = mPayService.prePay(mOrderId);
                    } catch (ServiceException e) {
                        e.printStackTrace();
                        result = new ResultSupport(false);
                        result.setResultMsg(e.getMessage());
                    }
                    param.setTaskParams(new Object[]{result});
                    return param;
                }
            })
            .next(new Task(Task.RunningStatus.UI_THREAD) {
                @Override
                public TaskOperation onExecute(TaskOperation param) {
                    dismissLoadingView();
                    Object[] params = param.getTaskParams();
                    if (params != null && params.length > 0) {
                        ResultSupport result = (ResultSupport) params[0];
                        if (result.isSuccess()) {
                            // The OrderPayBean stored under order_prepay drives updateUI; a null
                            // bean leaves the screen as it is.
                            OrderPayBean bean = (OrderPayBean) result.getModel("order_prepay");
                            updateUI(bean);
                        } else {
                            String message = result.getResultMsg();
                            if (TextUtils.isEmpty(message)) {
                                // An empty server message falls back to the generic network error
                                // string.
                                message = getString(R.string.error_net_message);
                            }
                            
                            // The dialog cannot be cancelled, so its button is the only way out.
                            // The button clears the cart when mClearCarts is set and closes
                            // without the cancel prompt.
                            new AlertDialog.Builder(ProductPayActivity.this)
                            .setTitle("错误提示")
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.confirm_text, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (mClearCarts) {
                                        ProductDataManager.getInstance().clearProducts();
                                    }
                                    mShowDialogTip = false;
                                    finish();
                                }
                            }).show();
                        }
                    }
                    return param;
                }
            })
            .execute();
        }
    }
    
    private void doPay() {
        // Checks run in order: the time first for types "0" and "1", then the payment method. The
        // first failure shows a toast and stops. Other deliver types skip the time check.
        if (TextUtils.equals("1", mDeliverType)) {
            if (TextUtils.isEmpty(mDeliverTime)) {
                Toast.makeText(this, "请选择取货时间", Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (TextUtils.equals("0", mDeliverType)) {
            if (TextUtils.isEmpty(mDeliverTime)) {
                Toast.makeText(this, "请选择配送时间", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        
        // Codes 1, 2 and 3 match the payType values updateUI uses to show each row; for example, a
        // checked cash box sends 3.
        int payType = 0;
        if (mCheckboxWeixin.isChecked()) {
            payType = 1;
        } else if (mCheckboxZhifubao.isChecked()) {
            payType = 2;
        } else if (mCheckboxCash.isChecked()) {
            payType = 3;
        } else {
            Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // PayService receives both endpoints, the order, the method and the time. The callback
        // here only clears the cart when mClearCarts is set.
        mPayService.doPay(this, "https://gateway.shop.example/mall/order/dopay",
                "https://gateway.shop.example/mall/order/ispayed", mOrderId, mOrderNo, payType, mDeliverTime,
                new PayService.OnHandleResultListener() {
                    @Override
                    public void handleResult() {
                        if (mClearCarts) {
                            ProductDataManager.getInstance().clearProducts();
                        }
                    }
                });
    }
    
    private void doSelectDeliverTime() {
        new DeliverTimeDialog.Builder(this)
        .setTitle("设定时间")
        .setNegativeButton(R.string.cancel_text, null)
        .setPositiveButton(R.string.confirm_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The confirmed selection replaces mDeliverTime and the row text; the negative
                // button keeps the previous value.
                String deliverTimeText = ((DeliverTimeDialog) dialog).getSelectedString();
                mDeliverTime = deliverTimeText;
                mDeliverTypeTextView.setText(deliverTimeText);
            }
        }).show();
    }
    
    private void updateUI(OrderPayBean bean) {
        // A null bean changes nothing. Prices go through Utils.foramtPriceText before display.
        if (bean != null) {
            String delierPrice = bean.getDeliverPrice();
            String totalPrice = bean.getTotalPay();
            
            String productPrice = bean.getProductPrice();
            
            mTotalPrictTextView.setText(Utils.foramtPriceText(totalPrice));
            mProductPrictTextView.setText(Utils.foramtPriceText(productPrice));
            mDeliverPrictTextView.setText(Utils.foramtPriceText(delierPrice));
            
            List<OrderPayBean.OrderPayType> orderPays = bean.getOrderPayTypes();
            // With a list, all three rows are hidden first, and only entries with payEnabled 1 and
            // payType 1, 2 or 3 show their row with the server's name and notes. A null list
            // leaves the layout's visibility as is, and an empty list hides all three rows. If a
            // type repeats, the later entry's texts win.
            if (orderPays != null) {
                findViewById(R.id.pay_type_weixin).setVisibility(View.GONE);
                findViewById(R.id.pay_type_zhifubao).setVisibility(View.GONE);
                findViewById(R.id.pay_type_cash).setVisibility(View.GONE);
                
                for (OrderPayBean.OrderPayType pay : orderPays) {
                    if (pay.getPayEnabled() == 1) {
                        if (pay.getPayType() == 1) {
                            findViewById(R.id.pay_type_weixin).setVisibility(View.VISIBLE);
                            ((TextView)findViewById(R.id.name_weixin)).setText(pay.getPayName());
                            ((TextView)findViewById(R.id.desc_weixin)).setText(pay.getPayNotes());
                        } else if (pay.getPayType() == 2) {
                            findViewById(R.id.pay_type_zhifubao).setVisibility(View.VISIBLE);
                            ((TextView)findViewById(R.id.name_zhifubao)).setText(pay.getPayName());
                            ((TextView)findViewById(R.id.desc_zhifubao)).setText(pay.getPayNotes());
                        } else if (pay.getPayType() == 3) {
                            findViewById(R.id.pay_type_cash).setVisibility(View.VISIBLE);
                            ((TextView)findViewById(R.id.name_cash)).setText(pay.getPayName());
                            ((TextView)findViewById(R.id.desc_cash)).setText(pay.getPayNotes());
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Sets the time row's title by type, and both branches show the row and its dividers. For "1"
     * the value text is cleared, so a pickup time must come from the dialog. Otherwise a non-empty
     * txt is shown, or else the current mDeliverTime.
     */
    private void updateDeliverType(String txt) {
        TextView textView = (TextView) findViewById(R.id.product_send_title);
        if (TextUtils.equals("1", mDeliverType)) {
            // 自提
            textView.setText("取货时间");
            findViewById(R.id.product_send_type_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.product_send_type_layout_bottom_divider).setVisibility(View.VISIBLE);
            findViewById(R.id.product_send_type_layout_top_divider).setVisibility(View.VISIBLE);
            mDeliverTypeTextView.setText("");
        } else {
            textView.setText("配送时间");
            if (!TextUtils.isEmpty(txt)) {
                mDeliverTypeTextView.setText(txt);
            } else {
                mDeliverTypeTextView.setText(mDeliverTime);
            }
            findViewById(R.id.product_send_type_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.product_send_type_layout_bottom_divider).setVisibility(View.VISIBLE);
            findViewById(R.id.product_send_type_layout_top_divider).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hand-off slot between the second launcher and onCreate; being static, it outlives any
     * instance until onCreate reads and clears it.
     */
    private static Object sTemp = null;
    /**
     * Bus event: finish true asks an open instance to close without the prompt, and false is what
     * the cancel confirmation posts.
     */
    public static class EventObject {
        public boolean payFinish = true;
        public boolean finish;
        
        public EventObject(boolean finish) {
            this.finish = finish;
        }
    }
}
