/*
 * Dialog that shows a list of strings on a single wheel and reports which position is selected.
 * Data can arrive before or after the wheel exists. setDatas stores the list and the position in
 * fields, and init, run from onCreate, builds the adapter and the wheel from those fields and
 * passes the wheel to getBuilder().setView. The nested Builder creates the dialog in
 * onCreateDialog and forwards its setDatas calls once the dialog exists. getSelectedPostion reads
 * the wheel's position, or returns -1 before onCreate.
 */
package com.pelremex.android.ui;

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

import com.pelremex.android.R;
import com.lee.android.ui.Gallery;
import com.lee.android.ui.WheelView;
import com.lee.android.ui.dialog.AlertDialog;
import com.lee.android.utils.DensityUtils;
import com.lee.android.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间选择对话框
 */
public class TimePickerDialog extends AlertDialog {

    private WheelAdpater mWheelAdapter;
    private WheelView mWheelView;
    /**
     * Copy of the latest data, kept so that a list given before onCreate still reaches the adapter
     * built in init.
     */
    private List<String> mDatas = new ArrayList<String>();
    /**
     * Position to select, stored for the same reason as mDatas.
     */
    private int mSelectPosition;
    private static final int[] SHADOWS_COLORS = new int[] {
            0xffffffff, 0xa0ffffff, 0x00ffffff };

    public TimePickerDialog(Context context) {
        super(context, R.style.NoTitleDialog);
    }

    public TimePickerDialog(Context context, int theme) {
        super(context, theme);
    }

    public TimePickerDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(getContext());
    }

    private void init(Context context) {
        GradientDrawable wheelTopShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                SHADOWS_COLORS);
        GradientDrawable wheelBottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                SHADOWS_COLORS);
        // The wheel fills the width and is 150 dp tall, centred, with a 10 dp bottom margin; each
        // row is 45 dp tall, as set in the adapter.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,  Utility.dip2px(context, 150));
        params.gravity = Gravity.CENTER;
        params.bottomMargin = Utility.dip2px(context, 10);
        
        mWheelAdapter = new WheelAdpater(context);
        mWheelAdapter.setDatas(mDatas);
        
        mWheelView = new WheelView(context);
        mWheelView.setLayoutParams(params);
        mWheelView.setAdapter(mWheelAdapter);
        // Applies a position stored by an earlier setDatas call; if setDatas was never called, it
        // is 0.
        mWheelView.setSelection(mSelectPosition);
        mWheelView.setSelectorDrawable(context.getResources().getDrawable(
                R.drawable.lib_wheel_select_line));
        mWheelView.setBackgroundColor(Color.TRANSPARENT);
        mWheelView.setShadowDrawable(wheelTopShadow, wheelBottomShadow);
        getBuilder().setView(mWheelView);
    }
    
    /**
     * A null list keeps the stored copy but still updates the position. If the dialog has not been
     * created yet, the adapter and the wheel are null, so only the fields change and init applies
     * them later.
     */
    private void setDatas(List<String> datas, int selectPosition) {
        if (datas != null) {
            mDatas.clear();
            mDatas.addAll(datas);
        }
        mSelectPosition = selectPosition;
        if (mWheelAdapter != null) {
            mWheelAdapter.setDatas(datas);
        }
        if (mWheelView != null) {
            mWheelView.setSelection(selectPosition);
        }
    }
    
    /**
     * Returns -1 when the wheel has not been built, that is, before onCreate has run.
     */
    public int getSelectedPostion() {
        if (mWheelView != null) {
            return mWheelView.getSelectedItemPosition();
        }
        return -1;
    }
    
    /**
     * Adapter for the wheel that keeps its own copy of the strings and draws each one as a centred
     * black TextView.
     */
    private static class WheelAdpater extends BaseAdapter {

        private final List<String> mDatas = new ArrayList<String>();
        private final Context mContext;
        private final int mHeight;

        public WheelAdpater(Context context) {
            mContext = context;
            mHeight = DensityUtils.dip2px(context, 45);
        }

        /**
         * Replaces the copy, leaving it empty for a null list, and notifies the wheel; returns
         * itself so calls can be chained.
         */
        public WheelAdpater setDatas(List<String> datas) {
            mDatas.clear();
            if (datas != null) {
                mDatas.addAll(datas);
            }
            notifyDataSetChanged();
            return this;
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            // A position out of range returns null instead of throwing.
            if (position >= 0 && position < mDatas.size()) {
                return mDatas.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Unlike getItem, this reads the list without a range check, so the position must be
            // below getCount.
            final CharSequence data = mDatas.get(position);
            // A recycled view is reused as it is and only its text changes, so every row view must
            // be a TextView created here.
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
     * Builder whose dialog is a TimePickerDialog, so its setDatas can reach that dialog.
     */
    public static class Builder extends AlertDialog.Builder {
        
        private TimePickerDialog mPickerDialog;

        public Builder(Context context) {
            super(context);
        }

        @Override
        protected AlertDialog onCreateDialog(Context context) {
            mPickerDialog = new TimePickerDialog(context);
            return mPickerDialog;
        }
        
        /**
         * Does nothing until onCreateDialog has produced the dialog, so the data must be set after
         * that point.
         */
        public Builder setDatas(List<String> datas, int selectPosition) {
            if (mPickerDialog != null) {
                mPickerDialog.setDatas(datas, selectPosition);
            }
            return this;
        }
    }

}
