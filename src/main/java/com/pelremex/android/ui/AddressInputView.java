/*
 * Form view for entering a delivery address: name, phone, region, block and house number. Tapping
 * the city field opens a RegionPicker in the root view given by setRootView. When a region is
 * chosen, onAddressSelectDone saves it into mAddressBean and loads the district's blocks into
 * mBlockList on a worker thread. Tapping the street field passes the region and that list to
 * AddressSelectActivity, and a chosen block comes back as an EventObject on the event bus,
 * received only while the view is attached. getAddress copies the text fields into the same
 * mAddressBean, which also holds the region and block id that the fields do not show.
 */
package com.pelremex.android.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelremex.android.R;
import com.pelremex.android.activity.AddressSelectActivity;
import com.pelremex.android.biz.bean.AddressBean;
import com.pelremex.android.biz.bean.BlockBean;
import com.pelremex.android.biz.exception.ServiceException;
import com.pelremex.android.biz.result.ResultSupport;
import com.pelremex.android.biz.service.AddressService;
import com.pelremex.android.utils.Utils;
import com.lee.android.app.BaseActivity;
import com.lee.android.app.event.EventBusWrapper;
import com.lee.android.app.event.Subscribe;
import com.lee.android.app.task.Task;
import com.lee.android.app.task.TaskManager;
import com.lee.android.app.task.TaskOperation;
import com.lee.android.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class AddressInputView extends LinearLayout {

    private TextView mNameEditText;
    private TextView mPhoneNoEditText;
    private TextView mCityEditText;
    private TextView mStreetEditText;
    private TextView mHomeNoEditText;

    private RegionPicker mRegionPicker;

    private ViewGroup mRootView;

    /**
     * The one address instance this view edits and returns; region and block id live only here,
     * while name, phone, house number and block name are refreshed from the fields by getAddress.
     */
    private final AddressBean mAddressBean = new AddressBean();

    /**
     * Blocks of the current district, filled by requestBlockList on a worker thread and passed to
     * AddressSelectActivity; cleared when the region changes.
     */
    private List<BlockBean> mBlockList = new ArrayList<BlockBean>();

    public AddressInputView(Context context) {
        super(context);
        init();
    }

    public AddressInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AddressInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_address_input_view, this);

        // City and street are filled by picking rather than typing; their click handlers are set
        // below.
        mNameEditText = (EditText) findViewById(R.id.address_username);
        mPhoneNoEditText = (EditText) findViewById(R.id.address_phonenumber);
        mCityEditText = (TextView) findViewById(R.id.address_city);
        mStreetEditText = (TextView) findViewById(R.id.address_detail_address);
        mHomeNoEditText = (EditText) findViewById(R.id.address_home_no);

        mCityEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.hideInputMethod(getContext(), v);
                // Posting runs the pick after this click has been handled, once hideInputMethod
                // has been requested.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        doRegionPick();
                    }
                });
            }
        });

        mStreetEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mAddressBean != null) {
                    Utility.hideInputMethod(getContext(), v);
                    final String province = mAddressBean.getProvince();
                    final String city = mAddressBean.getCity();
                    final String district = mAddressBean.getDistrict();
                    // The block list depends on the district, so the street field does nothing
                    // until province, city and district are all set.
                    if(!TextUtils.isEmpty(province)
                            && !TextUtils.isEmpty(city)
                            && !TextUtils.isEmpty(district)) {
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                AddressSelectActivity.startAddressSelectActivity(
                                        getContext(),
                                        province,
                                        city,
                                        district,
                                        mBlockList
                                );
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and unregistering on detach means block selections posted while the
        // view is detached are not received.
        EventBusWrapper.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusWrapper.unregister(this);
    }

    public static class EventObject {

        /**
         * Carries a chosen block name and id to onEventMainThread.
         */
        public EventObject(String block, String blockId) {
            this.block = block;
            this.blockId = blockId;
        }

        public String block;
        public String blockId;

    }

    @Subscribe
    public void onEventMainThread(EventObject object) {
        if(object != null) {
            final String block = object.block;
            final String blockId = object.blockId;
            // Both name and id are kept; the name is also shown in the street field, which
            // getAddress later reads back as the block.
            mAddressBean.setBlock(block);
            mAddressBean.setBlockId(blockId);

            mStreetEditText.setText(block);
        }
    }

    public AddressBean getAddress() {
        // Only the four text fields are copied in; region and block id are whatever setAddress,
        // the picker or the block event last stored. The returned object is mAddressBean itself,
        // so the caller shares it with this view and later calls overwrite it.
        String name = mNameEditText.getText().toString();
        String phootNo = mPhoneNoEditText.getText().toString();
        String homeNo = mHomeNoEditText.getText().toString();
        String streetName = mStreetEditText.getText().toString();

        mAddressBean.setName(name);
        mAddressBean.setPhoneNumber(phootNo);
        mAddressBean.setHome(homeNo);
        mAddressBean.setBlock(streetName);

        return mAddressBean;
    }

    /**
     * Returns true when any of name, phone, house number or street has text; the region field is
     * not checked, so picking only a region still gives false.
     */
    public boolean hasContent() {
        String name = mNameEditText.getText().toString();
        if(TextUtils.isEmpty(name)) {
            String phootNo = mPhoneNoEditText.getText().toString();
            if(TextUtils.isEmpty(phootNo)) {
                String homeNo = mHomeNoEditText.getText().toString();
                if(TextUtils.isEmpty(homeNo)) {
                    String streetName = mStreetEditText.getText().toString();
                    if(TextUtils.isEmpty(streetName)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public void setAddress(AddressBean address) {
        if(address == null) {
            return;
        }

        // The whole bean is copied so the region and block id come along, but mBlockList is not
        // loaded until a region is picked.
        mAddressBean.copyFrom(address);

        String province = address.getProvince();
        String city = address.getCity();
        String district = address.getDistrict();

        // Joins the non-empty parts with two spaces; for example, province P, empty city and
        // district D give "P  D", with no spaces after the district here.
        StringBuilder sb = new StringBuilder();
        if(!TextUtils.isEmpty(province)) {
            sb.append(province).append("  ");
        }
        if(!TextUtils.isEmpty(city)) {
            sb.append(city).append("  ");
        }
        if(!TextUtils.isEmpty(district)) {
            sb.append(district);
        }

        mNameEditText.setText(address.getName());
        mPhoneNoEditText.setText(address.getPhoneNumber());
        mCityEditText.setText(sb.toString());
        mStreetEditText.setText(address.getBlock());
        mHomeNoEditText.setText(address.getHome());
    }

    /**
     * Must be set before the city field is tapped, since doRegionPick shows the picker in this
     * view group.
     */
    public void setRootView(ViewGroup rootView) {
        this.mRootView = rootView;
    }

    /**
     * Meant for the host activity's key handling: Back is consumed only when a picker exists and
     * its dismiss() returns true; otherwise false lets the activity handle the key.
     */
    public boolean keydown(int keyCode,KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return mRegionPicker != null && mRegionPicker.dismiss();
        }
        return false;
    }

    private void onAddressSelectDone() {
        if(mRegionPicker != null) {
            String province = mRegionPicker.getProvince();
            String city = mRegionPicker.getCity();
            String district = mRegionPicker.getDistrict();

            // A block belongs to its district, so another region drops the block and its list.
            if (!TextUtils.equals(province, mAddressBean.getProvince())
                    || !TextUtils.equals(city, mAddressBean.getCity())
                    || !TextUtils.equals(district, mAddressBean.getDistrict())) {
                // The comparison runs before the set calls below, so it sees the old region. The
                // block name stays in the bean, but getAddress will overwrite it with the now
                // empty street text.
                mAddressBean.setBlockId("");
                mStreetEditText.setText("");
                mBlockList.clear();
            }
            mAddressBean.setProvince(province);
            mAddressBean.setCity(city);
            mAddressBean.setDistrict(district);

            StringBuilder sb = new StringBuilder();
            if(!TextUtils.isEmpty(province)) {
                sb.append(province).append("  ");
            }
            if(!TextUtils.isEmpty(city)) {
                sb.append(city).append("  ");
            }
            if(!TextUtils.isEmpty(district)) {
                sb.append(district).append("  ");
            }

            mCityEditText.setText(sb.toString());

            // The block list is requested even when the region is unchanged, so confirming the
            // same region reloads it.
            requestBlockList(province, city, district);
        }
    }

    private void doRegionPick() {
        // The picker is created once and reused, so its listener is attached only on the first
        // pick.
        if(mRegionPicker == null) {
            mRegionPicker = new RegionPicker(getContext());
            mRegionPicker.setOnSelectDoneListener(new RegionPicker.OnSelectDoneListener() {
                @Override
                public void onSelectDone(RegionPicker selectorView) {
                    onAddressSelectDone();
                }
            });
        }
        mRegionPicker.show(mRootView);
    }

    private void requestBlockList(final String province, final String city, final String district) {
        // Runs three tasks in order: it shows a loading view on the UI thread, calls
        // AddressService on a worker thread, then hides the loading view and shows a toast with
        // the message on failure. getContext() must be a BaseActivity or the casts fail.
        new TaskManager(Utils.getStandardThreadName("request_block_list"))
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskOperation onExecute(TaskOperation operation) {
                        ((BaseActivity) getContext()).showLoadingView();
                        return operation;
                    }
                })
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskOperation onExecute(TaskOperation operation) {
                        ResultSupport result;
                        try {
                            AddressService service = new AddressService(getContext());
                            result = service.blockList(province, city, district, "");
                            if(result.isSuccess()) {
                                // A successful result with a non-null list replaces the contents
                                // of mBlockList in place, keeping the same list object; otherwise
                                // the list is left as it was.
                                List<BlockBean> blockList = (List<BlockBean>)result.getModel("key_block_list");
                                if(blockList != null) {
                                    mBlockList.clear();
                                    mBlockList.addAll(blockList);
                                }
                            }
                        } catch (ServiceException e) {
                            e.printStackTrace();
                            // A ServiceException becomes a failed result carrying its message, so
                            // the last task can toast it like a server-side failure.
                            result = new ResultSupport(false);
                            result.setResultMsg(e.getMessage());
                        }
                        // The result is handed to the next task in slot 0 of the task params.
                        operation.setTaskParams(new Object[]{result});
                        return operation;
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskOperation onExecute(TaskOperation operation) {
                        ((BaseActivity) getContext()).dismissLoadingView();
                        ResultSupport result = (ResultSupport) operation.getTaskParams()[0];
                        if(!result.isSuccess()) {
                            Toast.makeText(getContext(), result.getResultMsg(), Toast.LENGTH_SHORT).show();
                        }
                        return operation;
                    }
                })
                .execute();
    }

}
