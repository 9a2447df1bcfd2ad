/*
 * Overlay panel that fades in over its parent to list cached addresses, offer to add an address
 * and show an address found by LocationService. toggle and dismiss set visibility through
 * doAnimation, which reports show and hide to an OnToggleListener. mLocListener stores the latest
 * LocationInfo, its text and the update time. onLocationClick reads that state to either start a
 * locate or turn the found address into a prefilled new address. The location listener is
 * registered on the first doLocate and removed on detach. Picking a listed address asks for
 * confirmation before the address goes to the OnAddressSelectedListener.
 */
package com.pelremex.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelremex.android.R;
import com.pelremex.android.activity.AddressCreateOrEditActivity;
import com.pelremex.android.biz.AddressDataManager;
import com.pelremex.android.biz.bean.AddressBean;
import com.lee.android.service.location.LocationService;
import com.lee.android.ui.dialog.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class RecomAddressListView extends FrameLayout {
    /**
     * 300 * 1000 ms, that is five minutes. An automatic, non-manual locate is only requested when
     * the last update is older than this.
     */
    private static final long TIME_DURATION = 300 * 1000l;

    private TextView mLocationView;

    private OnToggleListener mListener;

    private ListView mAddressListView;

    private AddressAdapter mAddressAdapter;

    private OnAddressSelectedListener mAddressSelectedListener;

    /**
     * Tracks registration, so the listener is added once and removed only if it was added.
     */
    private boolean mHasAddListener = false;

    /**
     * Set by the first tap on the location row. After that, every opening through toggle also runs
     * a non-manual locate, and a tap on the row with text present creates an address instead of
     * locating again.
     */
    private boolean mHasLocatedByManual = false;

    private LocationService.LocationInfo mLocationInfo;

    /**
     * Starts at construction time in init, so a non-manual locate within five minutes of
     * construction requests nothing.
     */
    private long mLastUpdateTime = 0;

    /**
     * Last located text. It becomes null after an error or a null result, which TextUtils.isEmpty
     * treats as empty, so the next tap on the row locates again.
     */
    private String mLocationText = "";

    private LocationService.LocationListener mLocListener = new LocationService.LocationListener() {
        @Override
        public void onReceiveLocation(LocationService.LocationInfo info) {
            // The info is stored even when null. An empty addressStr keeps the previous text and
            // label, but the update time still moves forward.
            mLocationInfo = info;
            if (info != null) {
                String addressStr = info.addressStr;
                if (!TextUtils.isEmpty(addressStr)) {
                    mLocationText = addressStr;
                    setLocationText(addressStr);
                }
            } else {
                mLocationText = null;
            }
            mLastUpdateTime = System.currentTimeMillis();
        }

        @Override
        public void onError(int errCode) {
            // For REQUEST_FREQUENT the earlier text is put back, replacing the loading text that
            // doLocate showed. Any other error clears the cached state, shows the auto-locate
            // prompt and a toast.
            if (errCode == REQUEST_FREQUENT) {
                setLocationText(mLocationText);
            } else {
                mLocationText = null;
                mLocationInfo = null;
                setLocationText(getResources().getString(R.string.address_auto_locate_text));
                Toast.makeText(getContext(), R.string.location_fail_text2, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    };

    public RecomAddressListView(Context context) {
        super(context);

        init(context);
    }

    public RecomAddressListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public RecomAddressListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the listener only if it was added, and clears the flag so a later doLocate
        // registers it again after the view is reattached.
        if (mHasAddListener) {
            LocationService.getInstance(getContext()).removeLocationListener(mLocListener);
            mHasAddListener = false;
        }
    }

    private void init(Context context) {
        setBackgroundResource(R.drawable.address_choose_view_bg);
        // Taps that reach the panel itself, rather than a clickable child, toggle it, which hides
        // it while it is shown.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });

        LayoutInflater.from(context).inflate(R.layout.layout_address_list, this);

        findViewById(R.id.item_auto_locate).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onLocationClick();
            }
        });

        findViewById(R.id.item_add).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doAddNew();
            }
        });

        mLastUpdateTime = System.currentTimeMillis();
        mLocationView = (TextView) findViewById(R.id.item_location_text);

        mAddressAdapter = new AddressAdapter(getContext());
        mAddressListView = (ListView) findViewById(R.id.address_list_view);
        mAddressListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mAddressListView.setAdapter(mAddressAdapter);
        mAddressListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
                // The panel fades out right away, then a dialog warns that switching clears the
                // cart. The listener runs only on confirm, with the item at the captured pos read
                // from the adapter at that moment.
                dismiss();
                new AlertDialog.Builder(getContext())
                        .setTitle("切换地址")
                        .setMessage("切换地址将清空购物车，是否切换？")
                        .setNegativeButton(R.string.cancel_text, null)
                        .setPositiveButton(R.string.confirm_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mAddressSelectedListener != null) {
                                    AddressBean addressBean = (AddressBean) mAddressAdapter.getItem(pos);
                                     mAddressSelectedListener.onAddressSelected(addressBean);
                                }
                            }
                        })
                        .show();
            }
        });
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener addrSelectedListener) {
        mAddressSelectedListener = addrSelectedListener;
    }

    /**
     * Public way to reload the list from the address cache, the same as the load done when the
     * panel opens.
     */
    public void onRefresh() {
        List<AddressBean> addresses = AddressDataManager.getAddressesDataFromCache();
        setAddressData(addresses);
    }

    /**
     * When hidden, a locate is posted only after a manual locate, so it runs after the current
     * click is handled. The list is then reloaded from cache, the panel fades in, and bringToFront
     * draws it above its siblings.
     */
    public void toggle() {
        boolean isShow = getVisibility() == View.VISIBLE;
        if (isShow) {
            doAnimation(RecomAddressListView.this, false, true);
        } else {
            if (mHasLocatedByManual) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        doLocate(false);
                    }
                });
            }
            loadAddressData();
            doAnimation(RecomAddressListView.this, true, true);
            bringToFront();
        }
    }

    public boolean dismiss() {
        return dismiss(true);
    }

    /**
     * Returns false when already hidden. Otherwise it returns true even if a running animation
     * makes doAnimation ignore the request. With doAnim false the view hides at once.
     */
    public boolean dismiss(boolean doAnim) {
        boolean isShow = getVisibility() == View.VISIBLE;
        if (isShow) {
            doAnimation(RecomAddressListView.this, false, doAnim);
        } else {
            return false;
        }
        return true;
    }

    /**
     * First tap, or no cached text: start a manual locate and remember it. Later taps build an
     * AddressBean from the last LocationInfo, or pass null when there is none, open the create
     * screen and hide the panel without animation.
     */
    private void onLocationClick() {
        if (TextUtils.isEmpty(mLocationText) || !mHasLocatedByManual) {
            doLocate(true);
            mHasLocatedByManual = true;
        } else {
            AddressBean addressBean = null;
            if (mLocationInfo != null) {
                addressBean = new AddressBean();
                addressBean.setProvince(mLocationInfo.province);
                addressBean.setCity(mLocationInfo.city);
                addressBean.setDistrict(mLocationInfo.district);
                addressBean.setBlock(mLocationInfo.street);
                addressBean.setHome(mLocationInfo.streetNo);
                addressBean.setFromLocation(true);
            }
            AddressCreateOrEditActivity.createNewAddress(getContext(), true, addressBean);
            dismiss(false);
        }
    }

    /**
     * Registers the listener once. While a locate is running it only shows the loading text. A
     * manual call always forces a fresh request. A non-manual call requests only after
     * TIME_DURATION: with the last update at t, a call at t+200 s does nothing and leaves the
     * label as it is, while a call at t+301 s requests a new location.
     */
    public void doLocate(boolean isManual) {
        if (!mHasAddListener) {
            mHasAddListener = true;
            LocationService.getInstance(getContext()).addLocationListener(mLocListener);
        }
        if (LocationService.getInstance(getContext()).isLocating()) {
            setLocationText(getResources().getString(R.string.location_loading_text));
        } else if (isManual) {
            setLocationText(getResources().getString(R.string.location_loading_text));
            LocationService.getInstance(getContext()).requestLocationNoCache();
        } else if (System.currentTimeMillis() > (mLastUpdateTime + TIME_DURATION)) {
            setLocationText(getResources().getString(R.string.location_loading_text));
            LocationService.getInstance(getContext()).requestLocationNoCache();
        }
    }

    private void doAddNew() {
        AddressCreateOrEditActivity.createNewAddress(getContext(), true, null);
    }

    private void setLocationText(String text) {
        mLocationView.setText(text);
    }


    /**
     * Without animation only visibility changes and the toggle listener is not called. With
     * animation the request is ignored while an earlier one is still running. Showing sets VISIBLE
     * first so the fade-in can be seen, and calls the listener with true both at start and at end.
     * Hiding calls it once, at the end.
     */
    private void doAnimation(final View view, final boolean show, boolean doAnim) {
        if (!doAnim) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            Animation animation = view.getAnimation();
            if (animation == null || animation.hasEnded()) {
                if (show) {
                    view.setVisibility(View.VISIBLE);
                    fireToggleListener(true);
                }

                AlphaAnimation alphaAnimation;
                if (show) {
                    alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                } else {
                    alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                }

                alphaAnimation.setDuration(300);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Sets the final visibility when the fade ends; without this a faded-out
                        // panel would still be VISIBLE, since AlphaAnimation changes only what is
                        // drawn.
                        view.setVisibility(show ? View.VISIBLE : View.GONE);
                        fireToggleListener(show);
                    }
                });

                view.startAnimation(alphaAnimation);
            }
        }
    }

    public void setOnToggleListener(OnToggleListener listener) {
        mListener = listener;
    }

    private void fireToggleListener(boolean isShow) {
        if (mListener != null) {
            mListener.onViewShow(isShow);
        }
    }

    private void loadAddressData() {
        List<AddressBean> addresses = AddressDataManager.getAddressesDataFromCache();
        setAddressData(addresses);
    }

    /**
     * A null or empty list hides the list and its divider without calling setDatas, so the adapter
     * keeps its earlier rows.
     */
    private void setAddressData(List<AddressBean> addresses) {
        if (addresses != null && addresses.size() > 0) {
            mAddressListView.setVisibility(View.VISIBLE);
            mAddressAdapter.setDatas(addresses);
            findViewById(R.id.address_list_view_divider).setVisibility(View.VISIBLE);
        } else {
            mAddressListView.setVisibility(View.GONE);
            findViewById(R.id.address_list_view_divider).setVisibility(View.GONE);
        }
    }

    public static interface OnToggleListener {
        public void onViewShow(boolean isShow);
    }

    public static interface OnAddressSelectedListener {
        public void onAddressSelected(AddressBean addressBean);
    }

    /**
     * Holds its own list, filled through setDatas. Rows are recycled through a HolderView tag.
     */
    static class AddressAdapter extends BaseAdapter {

        private List<AddressBean> mDatas = new ArrayList<AddressBean>();
        private final Context mContext;

        public AddressAdapter(Context context) {
            mContext = context;
        }

        /**
         * A null argument is ignored. Otherwise the contents are copied into mDatas, so later
         * changes to the caller's list are not shown until the next call.
         */
        public void setDatas(List<AddressBean> datas) {
            if (datas != null) {
                mDatas.clear();
                mDatas.addAll(datas);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * A recycled convertView keeps its HolderView in the tag, so inflation and the
         * findViewById calls happen only for new rows; each call then rebinds name, phone and
         * address.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;

            final AddressBean addressBean = mDatas.get(position);
            HolderView holderView;
            if (convertView == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.recom_address_item_layout, parent, false);

                holderView = new HolderView();
                holderView.addressNameTextView = (TextView) view.findViewById(R.id.address_name);
                holderView.addressPhoneNumTextView = (TextView) view.findViewById(R.id.address_phone_number);
                holderView.addressDetailTextView = (TextView) view.findViewById(R.id.address_detail_info);
                view.setTag(holderView);
            } else {
                view = convertView;
                holderView = (HolderView) view.getTag();
            }
            String detailInfo = addressBean.getAddress();
            holderView.addressNameTextView.setText(addressBean.getName());
            holderView.addressPhoneNumTextView.setText(addressBean.getPhoneNumber());
            holderView.addressDetailTextView.setText(detailInfo);

            return view;
        }

        private static class HolderView {
            public TextView addressNameTextView;
            public TextView addressPhoneNumTextView;
            public TextView addressDetailTextView;
        }
    }
}
