/*
 * Runs the screen for creating or editing one delivery address. The static launchers park the
 * address bean in a static field and start the activity, going through login first when needed;
 * onCreate takes the bean and clears the field. The save menu item runs either create or update.
 * The delete and set-default buttons exist only in edit mode and are hidden for the default
 * address. Each server call is a three-step TaskManager chain: a UI step shows loading, a worker
 * step calls AddressService and turns a ServiceException into a failed ResultSupport, and a final
 * UI step dismisses loading, updates the AddressDataManager cache and calls onResult, which shows
 * a toast and, on success, returns RESULT_OK and finishes.
 */
package com.pelremex.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelremex.android.R;
import com.pelremex.android.activity.home.HomeRecomTabState;
import com.pelremex.android.biz.AddressDataManager;
import com.pelremex.android.biz.bean.AddressBean;
import com.pelremex.android.biz.exception.ServiceException;
import com.pelremex.android.biz.result.ResultSupport;
import com.pelremex.android.biz.service.AddressService;
import com.pelremex.android.ui.AddressInputView;
import com.pelremex.android.utils.AccountManager;
import com.pelremex.android.utils.DuduAccountManager;
import com.pelremex.android.utils.Utils;
import com.lee.android.app.ActionBar;
import com.lee.android.app.event.EventBusWrapper;
import com.lee.android.app.task.Task;
import com.lee.android.app.task.Task.RunningStatus;
import com.lee.android.app.task.TaskManager;
import com.lee.android.app.task.TaskOperation;
import com.lee.android.ui.dialog.AlertDialog;
import com.lee.android.ui.menu.MenuItem;
import com.lee.android.utils.Utility;

public class AddressCreateOrEditActivity extends ActionBarActivity {

    public static final int REQUEST_CODE = 0;

    /**
     * Operation kinds passed to onResult, where they pick the success toast; only TYPE_DEFAULT
     * also posts an event.
     */
    private static final int TYPE_ADD = 1;
    private static final int TYPE_UPDATE = 2;
    private static final int TYPE_DELETE = 3;
    private static final int TYPE_DEFAULT = 4;

    /**
     * Carries the address bean from a static launcher to the new instance, because the bean never
     * goes into the Intent. onCreate reads it and resets it to null, so a later launch does not
     * pick up a stale bean.
     */
    private static AddressBean sTempData = null;

    private static final String EXTRA_CREATE_ADDRESS = "extra_create_address";
    private static final String EXTRA_SET_DEFAULT_IF_SUCCEED = "extra_set_default_if_succeed";

    private AddressInputView mAddressInputView;
    private View mDefaultAddressView;
    private View mDeleteAddressView;

    /**
     * Overwritten in onCreate from the Intent, where a missing extra reads as false, meaning edit
     * mode.
     */
    private boolean mIsCreateAddress = true;
    private boolean mSetDefIfSucceed = false;
    /**
     * In edit mode this is the caller's own bean. It is changed in place only after a successful
     * server update, so the caller's reference sees the saved values.
     */
    private AddressBean mAddressBean;
    private AddressService mAddressService;
    /**
     * Copied from the incoming bean in onCreate and stamped onto the new address just before
     * addressAdd; it stays false when no bean was passed.
     */
    private boolean mFromLocation;

    /**
     * Always opens in create mode; a non-null addressBean only pre-fills the form.
     */
    public static void createNewAddress(Context context,
            boolean setDefOnSucceed, AddressBean addressBean) {
        openAddressCreateOrEditActivity(context, true, setDefOnSucceed,
                addressBean);
    }

    /**
     * Edit mode needs a bean: a null addressBean opens the screen in create mode instead. This
     * overload never asks for the address to be made default.
     */
    public static void updateAddress(Context context, AddressBean addressBean) {
        openAddressCreateOrEditActivity(context, addressBean == null, false,
                addressBean);
    }

    public static void updateAddress(Context context, boolean setDefOnSucceed,
            AddressBean addressBean) {
        openAddressCreateOrEditActivity(context, addressBean == null,
                setDefOnSucceed, addressBean);
    }

    /**
     * The bean is stored before the login check, so an activity started later from the login
     * callback still finds it in sTempData.
     */
    private static void openAddressCreateOrEditActivity(final Context context,
            final boolean addNew, final boolean setDefOnSucceed,
            AddressBean addressBean) {
        sTempData = addressBean;
        DuduAccountManager accountManager = DuduAccountManager.getInstance();
        if (accountManager.isLogin()) {
            Intent intent = new Intent(context,
                    AddressCreateOrEditActivity.class);
            intent.putExtra(EXTRA_CREATE_ADDRESS, addNew);
            intent.putExtra(EXTRA_SET_DEFAULT_IF_SUCCEED, setDefOnSucceed);
            Utility.startActivitySafely(context, intent, false);
        } else {
            accountManager
                    .login(context, new AccountManager.OnLoginResultListener() {

                        @Override
                        public void onResult(int resultCode) {
                            // Only result code 0 starts the screen; any other login result starts
                            // nothing.
                            if (resultCode == 0) {
                                Intent intent = new Intent(context,
                                        AddressCreateOrEditActivity.class);
                                intent.putExtra(EXTRA_CREATE_ADDRESS, addNew);
                                intent.putExtra(EXTRA_SET_DEFAULT_IF_SUCCEED,
                                        setDefOnSucceed);
                                Utility.startActivitySafely(context, intent,
                                        false);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The same missing-extra default as the field: without EXTRA_CREATE_ADDRESS the screen
        // opens in edit mode.
        mIsCreateAddress = intent.getBooleanExtra(EXTRA_CREATE_ADDRESS, false);
        mSetDefIfSucceed = intent.getBooleanExtra(
                EXTRA_SET_DEFAULT_IF_SUCCEED, false);

        // Take the handed-over bean and clear the static slot at once, so that only this instance
        // consumes it.
        mAddressBean = sTempData;
        if(null != mAddressBean) {
            mFromLocation = mAddressBean.isFromLocation();
        }
        sTempData = null;

        mAddressService = new AddressService(this);

        setContentView(R.layout.layout_address_create_or_edit);
        setActionBarTitle(mIsCreateAddress ? R.string.activity_address_create_title
                : R.string.activity_address_edit_title);

        ViewGroup rootView = (ViewGroup) findViewById(R.id.address_root);
        mAddressInputView = (AddressInputView) findViewById(R.id.address_input_layout);
        mAddressInputView.setRootView(rootView);

        mDefaultAddressView = findViewById(R.id.set_default_address_btn);
        mDeleteAddressView = findViewById(R.id.delete_address_layout);

        mDefaultAddressView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doSetDefaultAddress();
            }
        });

        mDeleteAddressView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletion runs only from the positive button; the negative button has a null
                // listener, so it just closes the dialog.
                new AlertDialog.Builder(AddressCreateOrEditActivity.this)
                        .setTitle("删除提醒")
                        .setMessage("你确定要删除该地址吗？")
                        .setNegativeButton(R.string.cancel_text, null)
                        .setPositiveButton(R.string.confirm_text,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        doDeleteAddress();
                                    }
                                }).show();
            }
        });

        // The delete and set-default buttons are shown only when editing.
        mDeleteAddressView.setVisibility(mIsCreateAddress ? View.GONE
                : View.VISIBLE);
        mDefaultAddressView
                .setVisibility(mIsCreateAddress ? View.GONE : View.VISIBLE);

        if (mIsCreateAddress) {
            mAddressInputView.setAddress(mAddressBean);
        } else {

            mAddressInputView.setAddress(mAddressBean);

        }
        //考虑是不是默认送货地址
        if(null != mAddressBean && AddressDataManager.isDefaultAddress(mAddressBean.getId())) {
            // The default address can be neither deleted nor set as default again from here, so
            // both buttons are hidden even in edit mode.
            mDeleteAddressView.setVisibility(View.GONE);
            mDefaultAddressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The discard prompt appears only in create mode and only when the form has content;
        // leaving an edit never asks.
        if (mIsCreateAddress && canShowTipDialog()) {
            new AlertDialog.Builder(this)
                    .setTitle("放弃编辑")
                    .setMessage("你确定要放弃编辑地址吗？")
                    .setNegativeButton(R.string.cancel_text, null)
                    .setPositiveButton(R.string.confirm_text,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // Calling the superclass directly skips this override, so
                                    // confirming does not reopen the same dialog.
                                    AddressCreateOrEditActivity.super
                                            .onBackPressed();
                                }
                            }).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        super.onCreateOptionsMenuItems(actionBar);
        // Item id 0 is the value onOptionsMenuItemSelected matches to trigger saving.
        MenuItem saveItem = new MenuItem(this, 0, "保存",
                R.drawable.address_save_btn);
        saveItem.setAlwaysShow(true);
        actionBar.addMenuItem(saveItem);
    }

    @Override
    public void onOptionsMenuItemSelected(MenuItem item) {

        // Save sends create mode to addressAdd and edit mode to addressUpdate.
        if (item.getItemId() == 0) {
            if (mIsCreateAddress) {
                doCreateAddress();
            } else {
                doUpdateAddress();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the input view consumes a key, the activity's default handling for that key,
        // including back, does not run.
        return mAddressInputView.keydown(keyCode, event) ? true : super.onKeyDown(keyCode, event);
    }

    private boolean canShowTipDialog() {
        return mAddressInputView.hasContent();
    }

    private void doUpdateAddress() {
        // Nothing happens without a bean; the update launchers cannot open edit mode with a null
        // bean, because they switch to create mode in that case.
        if (mAddressBean != null) {
            AddressBean newAddress = mAddressInputView.getAddress();
            String id = mAddressBean.getId();
            // The input view's bean has no reliable id, so the edits go into a copy that takes the
            // id of the address being edited. mAddressBean, which the caller shares, takes them
            // only once the update succeeds.
            final AddressBean updatedAddress = new AddressBean();
            updatedAddress.copyFrom(newAddress);
            updatedAddress.setId(id);

            // On invalid input, checkDataValid has already shown the reason, and no request is
            // made.
            if (checkDataValid(updatedAddress)) {
                new TaskManager(Utils.getStandardThreadName("update_address"))
                        .next(new Task(RunningStatus.UI_THREAD) {

                            @Override
                            public TaskOperation onExecute(
                                    TaskOperation taskOperation) {
                                // The chain runs in order: show loading on the UI thread, call the
                                // server on a worker thread, then handle the result back on the UI
                                // thread.
                                showLoadingView();
                                return taskOperation;
                            }
                        })
                        .next(new Task(RunningStatus.WORK_THREAD) {

                            @Override
                            public TaskOperation onExecute(
                                    TaskOperation taskOperation) {
                                ResultSupport resultSupport = null;
                                try {
                                    resultSupport = mAddressService
                                            .addressUpdate(updatedAddress);
                                } catch (ServiceException e) {
                                    e.printStackTrace();
                                    resultSupport = new ResultSupport(false);
                                    resultSupport.setResultMsg(e.getMessage());
                                }
                                taskOperation.setTaskParams(new Object[] { resultSupport });
                                return taskOperation;
                            }
                        }).next(new Task(RunningStatus.UI_THREAD) {

                            @Override
                            public TaskOperation onExecute(
                                    TaskOperation taskOperation) {
                                dismissLoadingView();

                                boolean isSuccess = false;
                                Object[] paras = taskOperation.getTaskParams();
                                // The worker step always stores one ResultSupport; this guard only
                                // protects the cast.
                                if (paras.length > 0
                                        && (paras[0] instanceof ResultSupport)) {
                                    ResultSupport resultSupport = (ResultSupport) paras[0];
                                    // Update success is judged by result code 0, while create and
                                    // delete use isSuccess().
                                    isSuccess = resultSupport.getResultCode() == 0;
                                    if (isSuccess) {
                                        AddressBean addressBean = (AddressBean) resultSupport
                                                .getModel("key_address");
                                        // Read before the copies so a default address keeps that
                                        // flag. For example, if it was true and the server bean
                                        // says false, it is set back to true. If it was false,
                                        // whatever the copies leave stands.
                                        boolean isDefault = mAddressBean
                                                .isDefault();
                                        // The local edits are copied first and the server's bean
                                        // second, so the server's values win wherever copyFrom
                                        // writes them.
                                        mAddressBean.copyFrom(updatedAddress);
                                        mAddressBean.copyFrom(addressBean);
                                        if (isDefault) {
                                            mAddressBean.setDefault(isDefault);
                                        }
                                        AddressDataManager
                                                .doUpdateAddress(mAddressBean);
                                    }
                                }
                                onResult(isSuccess, TYPE_UPDATE);

                                return taskOperation;
                            }
                        }).execute();
            }
        }
    }

    private void doCreateAddress() {
        // A null address or invalid input means no request is sent and the screen stays open.
        final AddressBean newAddress = mAddressInputView.getAddress();
        if (newAddress != null && checkDataValid(newAddress)) {
            new TaskManager(Utils.getStandardThreadName("add_new_address"))
                    .next(new Task(RunningStatus.UI_THREAD) {

                        @Override
                        public TaskOperation onExecute(
                                TaskOperation taskOperation) {
                            showLoadingView();
                            return taskOperation;
                        }
                    })
                    .next(new Task(RunningStatus.WORK_THREAD) {

                        @Override
                        public TaskOperation onExecute(
                                TaskOperation taskOperation) {
                            ResultSupport resultSupport = null;
                            try {
                                // Done here so the add request records whether the address came
                                // from location.
                                newAddress.setFromLocation(mFromLocation);
                                resultSupport = mAddressService
                                        .addressAdd(newAddress);
                            } catch (ServiceException e) {
                                e.printStackTrace();
                                resultSupport = new ResultSupport(false);
                                resultSupport.setResultMsg(e.getMessage());
                            }

                            taskOperation.setTaskParams(new Object[] { resultSupport });
                            return taskOperation;
                        }
                    }).next(new Task(RunningStatus.UI_THREAD) {

                        @Override
                        public TaskOperation onExecute(
                                TaskOperation taskOperation) {
                            dismissLoadingView();

                            boolean isSuccess = false;
                            Object[] paras = taskOperation.getTaskParams();
                            if (paras.length > 0
                                    && (paras[0] instanceof ResultSupport)) {
                                ResultSupport resultSupport = (ResultSupport) paras[0];
                                isSuccess = resultSupport.isSuccess();
                                if (isSuccess) {
                                    AddressBean addressBean = (AddressBean) resultSupport
                                            .getModel("key_address");
                                    // A bean passed in by the caller is filled in place so the
                                    // caller sees the server's address and id. Otherwise the
                                    // returned bean becomes mAddressBean, which gives
                                    // doSetDefaultAddress an id to use.
                                    if (mAddressBean != null) {
                                        mAddressBean.copyFrom(addressBean);
                                    } else {
                                        mAddressBean = addressBean;
                                    }
                                    AddressDataManager
                                            .doCreateAddress(mAddressBean);
                                }
                            }
                            // When the new address should become default, onResult is not called
                            // here; doSetDefaultAddress runs its own chain and reports the
                            // outcome, reporting success as an add if only the default step fails.
                            if (isSuccess && mSetDefIfSucceed) {
                                doSetDefaultAddress();
                            } else {
                                onResult(isSuccess, TYPE_ADD);
                            }

                            return taskOperation;
                        }
                    }).execute();
        }
    }

    private void doDeleteAddress() {
        if (mAddressBean != null) {
            // Whether this is the default is decided before the delete, while the cache still
            // holds it.
            AddressBean defaultAddress = AddressDataManager.getDefaultAddressBean();
            final boolean isDefaultAddress = null != defaultAddress && TextUtils.equals(defaultAddress.getId(), mAddressBean.getId());

            new TaskManager(Utils.getStandardThreadName("address_delete"))
                    .next(new Task(RunningStatus.UI_THREAD) {

                        @Override
                        public TaskOperation onExecute(
                                TaskOperation taskOperation) {
                            showLoadingView();
                            return taskOperation;
                        }
                    })
                    .next(new Task(RunningStatus.WORK_THREAD) {

                        @Override
                        public TaskOperation onExecute(
                                TaskOperation taskOperation) {
                            ResultSupport resultSupport = null;
                            try {
                                resultSupport = mAddressService
                                        .addressDelete(mAddressBean.getId());
                            } catch (ServiceException e) {
                                e.printStackTrace();
                                resultSupport = new ResultSupport(false);
                                resultSupport.setResultMsg(e.getMessage());
                            }
                            taskOperation.setTaskParams(new Object[] { resultSupport });
                            return taskOperation;
                        }
                    }).next(new Task(RunningStatus.UI_THREAD) {

                        @Override
                        public TaskOperation onExecute(
                                TaskOperation taskOperation) {
                            dismissLoadingView();

                            boolean isSuccess = false;
                            Object[] paras = taskOperation.getTaskParams();
                            if (paras.length > 0
                                    && (paras[0] instanceof ResultSupport)) {
                                ResultSupport resultSupport = (ResultSupport) paras[0];
                                isSuccess = resultSupport.isSuccess();
                                if (isSuccess) {
                                    // Success also requires the local cache to drop the id: a
                                    // server success the cache cannot match is reported as a
                                    // failure.
                                    isSuccess = AddressDataManager
                                            .doDeleteAddress(mAddressBean
                                                    .getId());
                                }
                            }
                            // setRequestData(true) is called only when the deleted address was the
                            // default one.
                            if(isSuccess && isDefaultAddress) {
                                AddressDataManager.setRequestData(true);
                            }
                            onResult(isSuccess, TYPE_DELETE);

                            return taskOperation;
                        }
                    }).execute();
        }
    }

    private void doSetDefaultAddress() {
        if (mAddressBean != null) {
            new TaskManager(
                    Utils.getStandardThreadName("address_set_default"))
                    .next(new Task(RunningStatus.UI_THREAD) {

                        @Override
                        public TaskOperation onExecute(
                                TaskOperation taskOperation) {
                            showLoadingView();
                            return taskOperation;
                        }
                    })
                    .next(new Task(RunningStatus.WORK_THREAD) {

                        @Override
                        public TaskOperation onExecute(
                                TaskOperation taskOperation) {
                            ResultSupport resultSupport = null;
                            try {
                                resultSupport = mAddressService
                                        .addressSetDefault(mAddressBean.getId());
                            } catch (ServiceException e) {
                                e.printStackTrace();
                                resultSupport = new ResultSupport(false);
                                resultSupport.setResultMsg(e.getMessage());
                            }
                            taskOperation.setTaskParams(new Object[] { resultSupport });
                            return taskOperation;
                        }
                    }).next(new Task(RunningStatus.UI_THREAD) {

                        @Override
                        public TaskOperation onExecute(
                                TaskOperation taskOperation) {
                            dismissLoadingView();

                            boolean isSuccess = false;
                            Object[] paras = taskOperation.getTaskParams();
                            // Unlike the other chains, this checks for null parameters and casts
                            // without an instanceof check.
                            if (paras != null && paras.length > 0) {
                                ResultSupport resultSupport = (ResultSupport) paras[0];
                                if (resultSupport.isSuccess()) {
                                    // Success needs both the server call and the cache update to
                                    // succeed.
                                    isSuccess = AddressDataManager
                                            .doSetDefaultAddress(mAddressBean
                                                    .getId());
                                }
                            }
                            // The outcomes are: in create mode, a failure still reports the add as
                            // a success and finishes; in create mode a success reports
                            // TYPE_DEFAULT; in edit mode a failure shows the failure toast and the
                            // screen stays open.
                            if (!isSuccess && mIsCreateAddress) {
                                // The new address exists; only making it the default failed.
                                onResult(true, TYPE_ADD);
                            } else {
                                onResult(isSuccess, TYPE_DEFAULT);
                            }

                            return taskOperation;
                        }
                    }).execute();
        }
    }

    /**
     * On success, shows the toast for the type, sets RESULT_OK and finishes. On failure, shows one
     * generic toast for every type and keeps the screen open for another try; the ResultSupport
     * message is not shown.
     */
    private void onResult(boolean isSuccess, int type) {
        if (isSuccess) {
            switch (type) {
            case TYPE_ADD:
                Toast.makeText(this, R.string.address_toast_msg_6,
                        Toast.LENGTH_SHORT).show();
                break;
            case TYPE_UPDATE:
                Toast.makeText(this, R.string.address_toast_msg_7,
                        Toast.LENGTH_SHORT).show();
                break;
            case TYPE_DELETE:
                Toast.makeText(this, R.string.address_toast_msg_8,
                        Toast.LENGTH_SHORT).show();
                break;
            case TYPE_DEFAULT:
                // The previous and current default addresses are read after doSetDefaultAddress
                // has updated the cache, and both are posted for the home recommendation tab.
                EventBusWrapper.post(new HomeRecomTabState.EventObject(AddressDataManager.getOldDefaultAddress(), AddressDataManager.getDefaultAddressBean()));
                Toast.makeText(this, R.string.address_toast_msg_9,
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }

            // Set only on success, so a caller waiting for a result sees the default result code
            // when the user backs out instead.
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, R.string.address_toast_msg_10,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks fields in order and toasts only the first problem. Each getter must return a non-null
     * string, because it is trimmed straight away. The phone number must be exactly 11 characters
     * after trimming: " 13800000000 " trims to 11 and passes, while "1380000000" has 10 and gets
     * address_toast_msg_3. Spaces inside the number still count toward the length.
     */
    private boolean checkDataValid(AddressBean addressBean) {
        boolean isValid = false;
        String name = addressBean.getName().trim();
        String phone = addressBean.getPhoneNumber().trim();
        String block = addressBean.getBlock().trim();
        String home = addressBean.getHome().trim();

        // Name is checked first, then phone presence, then phone length, then block, then home.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.address_toast_msg_1,
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.address_toast_msg_2,
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            Toast.makeText(this, R.string.address_toast_msg_3,
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(block)) {
            Toast.makeText(this, R.string.address_toast_msg_4,
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(home)) {
            Toast.makeText(this, R.string.address_toast_msg_5,
                    Toast.LENGTH_SHORT).show();
        } else {
            isValid = true;
        }

        return isValid;
    }
}
