/*
 * Shows a scrolling wheel of strings inside the alert dialog's custom-content area and reports the
 * selected index. Its Builder creates a PickerDialog through the onCreateDialog hook and forwards
 * setDatas to it. The list and selection are kept in the dialog until onCreate builds the wheel;
 * after that, setDatas pushes them straight to the adapter and the wheel. The wheel is added
 * through getBuilder().setView, so the dialog must come from a Builder.
 */
package com.lee.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lee.android.R;
import com.lee.android.ui.Gallery;
import com.lee.android.ui.WheelView;
import com.lee.android.utils.DensityUtils;
import com.lee.android.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 带有滚轮效果的Dialog
 */
public class PickerDialog extends AlertDialog {

    private WheelAdpater mWheelAdapter;
    private WheelView mWheelView;
    
    /** 阴影盘配色 */
    private static final int[] SHADOWS_COLORS = new int[] { 0xFFFFFFFF,
            0xA0FFFFFF, 0x00FFFFFF };
    /** 选中位置 */
    private int mSelectPosition;
    /** mDatas */
    private List<String> mDatas = new ArrayList<String>();
    
    /**
     * @param context
     */
    public PickerDialog(Context context) {
        super(context, R.style.NoTitleDialog);
    }
    /**
     * @param context
     * @param theme
     */
    public PickerDialog(Context context, int theme) {
        super(context, theme);
    }
    /**
     * @param context
     * @param cancelable
     * @param cancelListener
     */
    public PickerDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    /*
     * (non-Javadoc)
     * 
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate runs once, when the dialog is first created or shown, so the adapter and wheel
        // fields stay null until then.
        super.onCreate(savedInstanceState);
        init(getContext());
    }
    
    /**
     * @param context
     */
    private void init(Context context) {
        // Both gradients fade from opaque white to transparent, mirrored top and bottom, so rows
        // near the wheel's edges look faded.
        GradientDrawable top = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOWS_COLORS);
        GradientDrawable bottom = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOWS_COLORS);
        // The wheel is 150 dip tall, centered, with a 10 dip bottom margin; with 45 dip rows,
        // about three rows fit.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Utility.dip2px(context, 150.0f));
        params.gravity = Gravity.CENTER;
        params.bottomMargin = Utility.dip2px(context, 10.0f);
        mWheelAdapter = new WheelAdpater(context);
        // Starts from the data and selection that setDatas stored before onCreate.
        mWheelAdapter.setDatas(mDatas);
        mWheelView = new WheelView(context);
        mWheelView.setLayoutParams(params);
        mWheelView.setAdapter(mWheelAdapter);
        mWheelView.setSelection(mSelectPosition);
        mWheelView.setSelectorDrawable(context.getResources().getDrawable(R.drawable.lib_wheel_select_line));
        mWheelView.setBackgroundColor(Color.TRANSPARENT);
        mWheelView.setShadowDrawable(top, bottom);
        // Needs getBuilder() to be non-null, which the Builder ensures. This replaces any custom
        // view set earlier and moves the button panel below the wheel.
        getBuilder().setView(mWheelView);
    }
    /**
     * @param datas
     * @param selectPosition
     */
    private void setDatas(List<String> datas, int selectPosition) {
    	// A null list keeps the stored mDatas, and the wheel keeps showing them. selectPosition is
    	// not range-checked here.
    	if (datas != null) {
            mDatas.clear();
            mDatas.addAll(datas);
        }
        mSelectPosition = selectPosition;
        if (mWheelAdapter != null) {
            mWheelAdapter.setDatas(mDatas);
        }
        if (mWheelView != null) {
            mWheelView.setSelection(selectPosition);
        }
    }
    /**
     * @return
     */
    public int getSelectedPostion() {
    	// Before onCreate there is no wheel, so this returns INVALID_POSITION rather than the
    	// stored selection.
    	return mWheelView != null ? mWheelView.getSelectedItemPosition() : Gallery.INVALID_POSITION;
    }
    /**
     * WheelAdpater
     * <p>
     * 滚轮的文字条目适配器
     */
    private static class WheelAdpater extends BaseAdapter {
        /** 数据 */
        private final List<String> mDatas = new ArrayList<String>();
        /** Context */
        private final Context mContext;
        /** 条目高度 */
        private final int mHeight;

        /**
         * @param context
         */
        public WheelAdpater(Context context) {
            super();
            this.mContext = context;
            this.mHeight = DensityUtils.dip2px(this.mContext, 45.0f);
        }
        /**
         * @param datas
         * @return
         */
        public WheelAdpater setDatas(List<String> datas) {
            // Copies the list, so later changes to the caller's list are not seen; null yields an
            // empty wheel.
            mDatas.clear();
            if (datas != null) {
                mDatas.addAll(datas);
            }
            notifyDataSetChanged();
            return this;
        }
        /*
         * (non-Javadoc)
         * 
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            return mDatas.size();
        }
        /*
         * (non-Javadoc)
         * 
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {
            // Out-of-range positions give null instead of throwing.
            return position >= 0 && position < mDatas.size() ? mDatas
                    .get(position) : null;
        }
        /*
         * (non-Javadoc)
         * 
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }
        /*
         * (non-Javadoc)
         * 
         * @see android.widget.Adapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Unlike getItem, there is no bounds check here. A reused view is assumed to be a
            // TextView created by this method.
            String data = mDatas.get(position);
            if (convertView == null) {
                TextView textView = new TextView(mContext);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                textView.setTextColor(Color.BLACK);
                textView.setLayoutParams(new Gallery.LayoutParams(
                        Gallery.LayoutParams.MATCH_PARENT, mHeight));
                convertView = textView;
            }
            TextView textView = (TextView) convertView;
            textView.setText(data);
            return convertView;
        }
    }
    /**
     * PickerDialog Builder
     * <p>
     */
    public static class Builder extends AlertDialog.Builder {
    	/** PickerDialog */
        private PickerDialog mPickerDialog;
        /**
         * @param context
         */
        public Builder(Context context) {
            super(context);
        }
        /**
         * Runs from inside the super constructor. mPickerDialog has no initializer, so the value
         * set here is not reset when that constructor returns.
         */
        @Override
        protected AlertDialog onCreateDialog(Context c) {
        	mPickerDialog = new PickerDialog(c);
        	return mPickerDialog;
        }
        /**
         * @param datas
         * @param selectPosition
         * @return
         */
        public Builder setDatas(List<String> datas, int selectPosition) {
            // Data set here before show() is held in the dialog until onCreate builds the wheel.
            if (mPickerDialog != null) {
                mPickerDialog.setDatas(datas, selectPosition);
            }
            return this;
        }
        
    }
    
}
