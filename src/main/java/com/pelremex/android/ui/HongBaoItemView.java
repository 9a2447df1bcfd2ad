/*
 * Row view for one HongBaoBean. Each constructor inflates layout_hongbao_item into this
 * RelativeLayout and caches its child views. setData then styles the row as unused or used and
 * fills in value, description and expiry text. Both branches of setData set every styled property,
 * so a reused view carries nothing over from its previous bean.
 */
package com.pelremex.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelremex.android.R;
import com.pelremex.android.biz.bean.HongBaoBean;

public class HongBaoItemView extends RelativeLayout {

    /**
     * Red tone for an unused entry; USED_COLOR is the grey applied once the entry is used.
     */
    private static final int UNUSED_COLOR = Color.parseColor("#ff7171");
    private static final int USED_COLOR = Color.parseColor("#b8b8b8");

    private TextView mHongBaoTextView;
    private TextView mValueTextView;
    private TextView mDescTextView;
    private TextView mDeteTextView;
    private View mHongBaoLayout;
    private View mUsedIconView;
    private ImageView mMoneyIcon;

    public HongBaoItemView(Context context) {
        super(context);
        init(context);
    }

    public HongBaoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HongBaoItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Inflates with this view as root and attaches, so the views found below are its children;
        // init must run before setData.
        LayoutInflater.from(context).inflate(R.layout.layout_hongbao_item, this);
        mHongBaoLayout = findViewById(R.id.money_layout);
        mUsedIconView = findViewById(R.id.money_used_icon);
        mMoneyIcon = (ImageView) findViewById(R.id.money_icon);
        mHongBaoTextView = (TextView) findViewById(R.id.money_text);
        mValueTextView = (TextView) findViewById(R.id.money_value);
        mDescTextView = (TextView) findViewById(R.id.money_desc);
        mDeteTextView = (TextView) findViewById(R.id.money_date);
    }

    public void setData(HongBaoBean hongbao) {
        // Only an isused value of 0 counts as unused. Any other value gets the used styling and
        // shows the used icon.
        if (0 == hongbao.getIsused()) {
            mHongBaoLayout.setBackgroundResource(R.drawable.my_red_main_bg);
            mMoneyIcon.setImageResource(R.drawable.my_red_moneyicon);
            mValueTextView.setTextColor(UNUSED_COLOR);
            mDescTextView.setTextColor(UNUSED_COLOR);
            mHongBaoTextView.setTextColor(UNUSED_COLOR);
            mUsedIconView.setVisibility(GONE);
        } else {
            mHongBaoLayout.setBackgroundResource(R.drawable.my_red_main_nobg);
            mMoneyIcon.setImageResource(R.drawable.my_red_money_noicon);
            mValueTextView.setTextColor(USED_COLOR);
            mDescTextView.setTextColor(USED_COLOR);
            mHongBaoTextView.setTextColor(USED_COLOR);
            mUsedIconView.setVisibility(VISIBLE);
        }
        mValueTextView.setText(hongbao.getValue());
        mDescTextView.setText(hongbao.getDesc());
        // The date view shows getExpired exactly as returned, with no formatting here.
        mDeteTextView.setText(hongbao.getExpired());
    }
}
