/*
 * Vertical row for a settings screen, inflated from a layout and filled from a SettingItemBean.
 * setItemInfo copies the bean's icon, title and subtitle into the row and shows or hides the icon,
 * the arrow, the dividers and the top and bottom spacers according to its flags. It also keeps the
 * bean, so other code can fetch it through getItemInfo.
 */
package com.pelremex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelremex.android.R;
import com.pelremex.android.biz.bean.SettingItemBean;
import com.lee.android.utils.DensityUtils;

public class SettingItemLayout extends LinearLayout {

    private SettingItemBean mItemInfo;
    
    public SettingItemLayout(Context context) {
        super(context);
        init(context);
    }

    public SettingItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SettingItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context) {
        // Set before inflating, so the inflated children stack from top to bottom.
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.setting_item_layout,
                this);
    }

    
    /**
     * Expects a non-null bean. The views are looked up on every call, so calling it again rebinds
     * the same row. The icon resource is set even when the icon is then hidden.
     */
    public void setItemInfo(SettingItemBean itemInfo) {
        mItemInfo = itemInfo;
        ImageView iconImageView = (ImageView) findViewById(R.id.item_icon);
        TextView titleTextView = (TextView) findViewById(R.id.item_title);
        TextView subTitleTextView = (TextView) findViewById(R.id.item_subtitle);
        View topDivider = findViewById(R.id.item_top_divider);
        View bottomDivider = findViewById(R.id.item_bottom_divider);
        View topPlaceHolder = findViewById(R.id.item_top_placeholder);
        View bottomPlaceHolder = findViewById(R.id.item_bottom_placeholder);
        View arrow = findViewById(R.id.item_arrow);

        iconImageView.setImageResource(itemInfo.getIconResId());
        iconImageView.setVisibility(itemInfo.isShowIcon() ? VISIBLE : GONE);
        arrow.setVisibility(itemInfo.isShowArrow()? VISIBLE : GONE);
        topDivider.setVisibility(itemInfo.isShowTopDivider() ? VISIBLE : GONE);
        bottomDivider.setVisibility(itemInfo.isShowBottomDivider() ? VISIBLE : GONE);
        topPlaceHolder.setVisibility(itemInfo.isShowTopSpaceHolder() ? VISIBLE : GONE);
        bottomPlaceHolder.setVisibility(itemInfo.isShowBottomSpaceHolder() ? VISIBLE : GONE);
        titleTextView.setText(itemInfo.getText());
        subTitleTextView.setText(itemInfo.getSubText());
        // The subtitle's right margin is 10 dp when the arrow is shown and 20 dp when it is not;
        // the change is made in place on the subtitle's existing layout params object.
        if (itemInfo.isShowArrow()) {
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) subTitleTextView
                    .getLayoutParams();
            marginLayoutParams.rightMargin = DensityUtils.dip2px(
                    getContext(), 10);
        } else {
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) subTitleTextView
                    .getLayoutParams();
            marginLayoutParams.rightMargin = DensityUtils.dip2px(
                    getContext(), 20);
        }
    }
    
    /**
     * Returns the bean from the last setItemInfo call, or null if setItemInfo has never been
     * called.
     */
    public SettingItemBean getItemInfo() {
        return mItemInfo;
    }

}
