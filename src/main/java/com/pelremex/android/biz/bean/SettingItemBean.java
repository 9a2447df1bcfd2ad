/*
 * Describes one row of a settings-style list: its icon, text, sub text, key, optional launch
 * Intent and layout flags for icon, arrow, dividers and spacing. Almost every setter returns the
 * same instance, so a row can be built in one chained expression; only setHasClicked returns
 * nothing. The key enum gives each row an identity separate from its display text.
 */
package com.pelremex.android.biz.bean;

import android.content.Context;
import android.content.Intent;

public class SettingItemBean {

    public enum SettingItemKey {
        PERSONAL,
        BALANCE,
        HONGBAO,
        ADDRESS,
        MESSAGE,
        CHONGZHI,
        SHOUYI,
        ABOUT,
        HELP,
        FEEDBACK,
        CLEAR_CACHE,
        SERVICES,
        UPDATE,
        LOGOUT,
        SETTINGS,
        WEIXINPAY_DEMO,
        ALIPAY_DEMO
    }

    private int mIconResId;
    private String mText;
    private String mSubText;
    /**
     * A free integer row type; this class gives its values no meaning.
     */
    private int mType;
    private Intent mIntent;
    /**
     * Starts false and changes only through setHasClicked, which, unlike the other setters, cannot
     * be chained.
     */
    private boolean mHasClicked;
    /**
     * Arbitrary caller data carried with the row; the bean never reads it itself.
     */
    private Object mTag;
    private SettingItemKey mKey;
    /**
     * By default a row shows its icon, arrow and top divider, and hides its bottom divider and
     * both space holders.
     */
    private boolean mShowIcon = true;
    private boolean mShowArrow = true;
    private boolean mShowTopDivider = true;
    private boolean mShowBottomDivider = false;
    private boolean mShowTopSpace;
    private boolean mShowBottomSpace;

    public boolean isShowArrow() {
        return mShowArrow;
    }

    public SettingItemBean setShowArrow(boolean showArrow) {
        mShowArrow = showArrow;
        return this;
    }

    public boolean isShowIcon() {
        return mShowIcon;
    }

    public SettingItemBean setShowIcon(boolean showIcon) {
        mShowIcon = showIcon;
        return this;
    }

    public boolean isShowTopDivider() {
        return mShowTopDivider;
    }

    public SettingItemBean setShowTopDivider(boolean showDivider) {
        mShowTopDivider = showDivider;
        return this;
    }

    public boolean isShowBottomDivider() {
        return mShowBottomDivider;
    }

    public SettingItemBean setShowBottomDivider(boolean showDivider) {
        mShowBottomDivider = showDivider;
        return this;
    }

    /**
     * 是否在项目上部显示占位
     */
    public boolean isShowTopSpaceHolder() {
        return mShowTopSpace;
    }

    /**
     * 设置是否在项目上部显示占位
     */
    public SettingItemBean setTopShowSpace(boolean showSpace) {
        mShowTopSpace = showSpace;
        return this;
    }

    /**
     * 是否在项目下部显示占位
     */
    public boolean isShowBottomSpaceHolder() {
        return mShowBottomSpace;
    }

    /**
     * 设置是否在项目下部显示占位
     */
    public SettingItemBean setBottomShowSpace(boolean showSpace) {
        mShowBottomSpace = showSpace;
        return this;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public SettingItemBean setIconResId(int iconResId) {
        mIconResId = iconResId;
        return this;
    }

    public String getText() {
        return mText;
    }

    public SettingItemBean setText(String text) {
        mText = text;
        return this;
    }

    public String getSubText() {
        return mSubText;
    }

    public SettingItemBean setSubText(String subText) {
        mSubText = subText;
        return this;
    }

    public Object getTag() {
        return mTag;
    }

    public SettingItemBean setTag(Object tag) {
        mTag = tag;
        return this;
    }

    public int getType() {
        return mType;
    }

    public SettingItemBean setType(int type) {
        mType = type;
        return this;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public SettingItemBean setIntent(Intent intent) {
        mIntent = intent;
        return this;
    }

    public SettingItemBean setClass(Context packageContext, Class<?> cls) {
        // Builds an explicit Intent from the given context and component class and replaces any
        // Intent set before, returning this bean for chaining.
        return setIntent(new Intent(packageContext, cls));
    }

    /**
     * 获取当前项目标识
     */
    public SettingItemKey getKey() {
        return mKey;
    }

    /**
     * 设置当前项目标识
     */
    public SettingItemBean setKey(SettingItemKey key) {
        mKey = key;
        return this;
    }

    public boolean hasClicked() {
        return mHasClicked;
    }

    public void setHasClicked(boolean hasClicked) {
        mHasClicked = hasClicked;
    }
}
