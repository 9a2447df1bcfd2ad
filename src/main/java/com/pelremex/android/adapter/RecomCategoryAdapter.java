/*
 * Feeds a two-level expandable list: top categories are groups and their sub-categories are
 * children. Groups and children use the same item layout, so each bind sets the icon and arrow
 * visibility itself. Positions serve as ids, and setData refills the categories and redraws.
 */
package com.pelremex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pelremex.android.R;
import com.pelremex.android.biz.bean.CategoryBean;
import com.pelremex.android.ui.NetImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页分类面板的适配器：一级分类为组，二级分类为子项
 */
public class RecomCategoryAdapter extends BaseExpandableListAdapter {

	private final Context mContext;
	/**
	 * Owned here; setData clears and refills it, and a null list empties the panel.
	 */
	private List<CategoryBean> mCategories = new ArrayList<CategoryBean>();

	public RecomCategoryAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<CategoryBean> categories) {
		mCategories.clear();
		if (categories != null) {
			mCategories.addAll(categories);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return mCategories.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count comes from the bean, so a group with no sub-categories does not expand.
		return mCategories.get(groupPosition).getSubCategoriesSize();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mCategories.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Assumes childPosition is within the size reported by getChildrenCount.
		return mCategories.get(groupPosition).getSubCategories().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, so hasStableIds below reports false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled view may have been bound before, so every visibility below is set explicitly.
		View view = inflateIfNeed(convertView, parent);
		CategoryBean category = mCategories.get(groupPosition);

		NetImageView iconView = (NetImageView) view.findViewById(R.id.category_item_icon);
		// Set back to visible, because child rows hide the icon in the same layout.
		iconView.setVisibility(View.VISIBLE);
		// A built-in category carries a drawable; one from the server carries an icon url.
		if (category.getResId() != 0) {
			// A resource id other than 0 takes precedence; only 0 falls back to loading the icon
			// URL.
			iconView.setImageResource(category.getResId());
		} else {
			iconView.setImageUrl(category.getIcon());
		}
		((TextView) view.findViewById(R.id.category_item_text)).setText(category.getName());

		// The arrow marks groups that open; it turns down while the group is open.
		View arrowView = view.findViewById(R.id.category_item_arrow);
		// INVISIBLE rather than GONE keeps the arrow's room, so names stay aligned whether or not
		// a group has children.
		arrowView.setVisibility(category.getSubCategoriesSize() > 0 ? View.VISIBLE : View.INVISIBLE);
		// Rotates 90 degrees while the group is open and 0 while it is closed.
		arrowView.setRotation(isExpanded ? 90 : 0);
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		View view = inflateIfNeed(convertView, parent);
		// Goes through getChild, so it reads the same list that getChildrenCount counted.
		CategoryBean category = (CategoryBean) getChild(groupPosition, childPosition);

		// Children are indented text only: the icon keeps its room but is not drawn.
		view.findViewById(R.id.category_item_icon).setVisibility(View.INVISIBLE);
		// Children never open, so no arrow is drawn.
		view.findViewById(R.id.category_item_arrow).setVisibility(View.INVISIBLE);
		((TextView) view.findViewById(R.id.category_item_text)).setText(category.getName());
		return view;
	}

	/**
	 * Reuses the given view, or inflates the shared item layout without attaching it when there is
	 * none.
	 */
	private View inflateIfNeed(View convertView, ViewGroup parent) {
		if (convertView != null) {
			return convertView;
		}
		return LayoutInflater.from(mContext).inflate(R.layout.category_item_layout, parent, false);
	}
}
