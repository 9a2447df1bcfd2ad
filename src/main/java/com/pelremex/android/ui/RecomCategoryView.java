/*
 * Overlay panel that fades in to show a two-level category list, built in code from an
 * ExpandableListView, and opens the product category screen for a tapped category. The adapter is
 * created the first time toggle shows the panel. Before that, setCategoriesData only touches an
 * empty view if one exists, so onRefresh does not fill the list. toggle and dismiss share
 * doAnimation for a 300 ms fade. setCategoriesData adds a centered EmptyView when needed, once the
 * data has no groups.
 */
package com.pelremex.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.pelremex.android.activity.ProductCategoryActivity;
import com.pelremex.android.adapter.RecomCategoryAdapter;
import com.pelremex.android.biz.RecomCateDataManager;
import com.pelremex.android.biz.bean.CategoryBean;

import java.util.List;

public class RecomCategoryView extends FrameLayout {
    private ExpandableListView mExpandableListView;

    private RecomCategoryAdapter mExpandableAdapter;

    private EmptyView mEmptyView;

    public RecomCategoryView(Context context) {
        super(context);

        init(context);
    }

    public RecomCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public RecomCategoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    /**
     * A 1 px grey divider is used between both groups and children; the expand indicators are
     * removed.
     */
    private void init(Context context) {
        int dividerColor = Color.parseColor("#ffc3c3c3");
        mExpandableListView = new ExpandableListView(context);
        mExpandableListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mExpandableListView.setDivider(new ColorDrawable(dividerColor));
        mExpandableListView.setChildDivider(new ColorDrawable(dividerColor));
        mExpandableListView.setDividerHeight(1);

        mExpandableListView.setChildIndicator(null);
        mExpandableListView.setGroupIndicator(null);

        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                boolean clicked = false;
                int count = mExpandableAdapter.getChildrenCount(groupPosition);
                if (count == 0) {
                    clicked = true;
                    Object data = mExpandableAdapter.getGroup(groupPosition);
                    openProductListActivity(data);
                }
                return clicked;
            }
        });

        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // A child always opens the product list for its data, and the click is still
                // reported as not handled.
                Object data = mExpandableAdapter.getChild(groupPosition, childPosition);
                openProductListActivity(data);
                return false;
            }
        });
        addView(mExpandableListView);
    }

    public void onRefresh() {
        List<CategoryBean> categoryBeans = RecomCateDataManager.getCategoriesDataFromCache();
        setCategoriesData(categoryBeans);
    }

    public boolean dismiss() {
        return dismiss(true);
    }

    /**
     * Returns false when already hidden, and true once a hide has been requested. With doAnim
     * false the view hides at once.
     */
    public boolean dismiss(boolean doAnim) {
        boolean isShow = getVisibility() == View.VISIBLE;
        if (isShow) {
            doAnimation(this, false, doAnim);
        } else {
            return false;
        }
        return true;
    }

    public void toggle() {
        boolean isShow = getVisibility() == View.VISIBLE;
        if (isShow) {
            doAnimation(RecomCategoryView.this, false, true);
        } else {
            // The adapter is created and attached only once, on the first show; later shows reuse
            // it and just reload the cached categories.
            if (mExpandableAdapter == null) {
                mExpandableAdapter = new RecomCategoryAdapter(getContext());
                mExpandableListView.setAdapter(mExpandableAdapter);
            }
            List<CategoryBean> categoryBeans = RecomCateDataManager.getCategoriesDataFromCache();
            setCategoriesData(categoryBeans);
            doAnimation(RecomCategoryView.this, true, true);
            bringToFront();
        }
    }

    /**
     * With no adapter yet, the data is dropped and only an existing empty view is shown. With an
     * adapter, zero groups shows the empty view, creating it on first need. For example, an empty
     * list creates and shows it, and a later non-empty list hides it again.
     */
    public void setCategoriesData(List<CategoryBean> categoriesData) {
        if (mExpandableAdapter != null) {
            mExpandableAdapter.setData(categoriesData);
            if (mExpandableAdapter.getGroupCount() == 0) {
                if (mEmptyView == null) {
                    mEmptyView = new EmptyView(getContext());
                    // Added once, centered in the frame; later calls only change its visibility.
                    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    addView(mEmptyView, params);
                }
                mEmptyView.setVisibility(View.VISIBLE);
            } else if (mEmptyView != null) {
                mEmptyView.setVisibility(View.GONE);
            }
        } else if (mEmptyView != null) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Data that is not a CategoryBean is ignored; otherwise its id and name start the category
     * screen.
     */
    private void openProductListActivity(Object data) {
        if (data instanceof CategoryBean) {
            CategoryBean categoryBean = (CategoryBean) data;
            String categoryName = categoryBean.getName();
            String categoryId = categoryBean.getId();
            ProductCategoryActivity.startProductCategoryActivity(getContext(),
                    categoryId, categoryName);
        }
    }

    /**
     * Same fade as the address panel, but with no toggle listener. A request made while an earlier
     * animation runs is ignored, and the end callback sets the final visibility, because
     * AlphaAnimation alone does not change it.
     */
    private void doAnimation(final View view, final boolean show, boolean doAnim) {
        if (!doAnim) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            Animation animation = view.getAnimation();
            if (animation == null || animation.hasEnded()) {
                if (show) {
                    view.setVisibility(View.VISIBLE);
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
                        view.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });

                view.startAnimation(alphaAnimation);
            }
        }
    }
}
