/*
 * Builds a styled alert dialog from one fixed layout and shows it. The Builder creates the dialog
 * through the overridable onCreateDialog, whose constructor sets the layout. It then wraps the
 * window's decor view in a DialogElement that caches the child views the setters touch. Setter
 * calls change those views at once, but cancelability and listeners are only stored until create()
 * copies them onto the dialog. show() reapplies colors and button backgrounds, calls create(), and
 * displays the window. Each button click runs the dialog's onButtonClick hook, dismisses the
 * dialog, then calls the caller's listener.
 */
package com.lee.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lee.android.Configuration;
import com.lee.android.R;
import com.lee.android.ui.FrameLayoutWithMaxHeight;
import com.lee.android.ui.ScrollViewWithMaxHeight;
import com.lee.android.utils.APIUtils;

/**
 * A Dialog whose content is always the library layout; the Builder back-reference lets callers and
 * subclasses reach the same Builder after the dialog exists, for example to change the message
 * after show().
 */
public class AlertDialog extends Dialog {

    /**
     * Dialog样式的Builder
     */
    private Builder mBuilder;
    
    /**
     * Stack traces of swallowed show() failures are printed only when the global debug flag is on;
     * the "& true" leaves that flag's value unchanged.
     */
    private static final boolean DEBUG = Configuration.DEBUG & true;
    
    /** 百分比 */
    public static final int HUNDRED = 100;
    
    /**
     * @param context
     */
    protected AlertDialog(Context context) {
        super(context);
        // Every constructor sets the layout here, so the child views are already in the decor view
        // when the Builder looks them up right after creating the dialog.
        init();
    }

    /**
     * Hook run by each button's click handler before the dialog is dismissed and before the
     * caller's listener is called. It receives DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or
     * BUTTON_NEUTRAL and is empty here, so subclasses can override it.
     */
    protected void onButtonClick(int whick) {
        
    }
    
    /**
     * @param context
     * @param cancelable
     * @param cancelListener
     */
    protected AlertDialog(Context context, boolean cancelable,
            OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }
    
    /**
     * 带着样式去new的.
     * @param context
     * @param theme
     */
    protected AlertDialog(Context context, int theme) {
        super(context, theme);
        init();
    }
    
    private void init() {
        setContentView(R.layout.lib_alert_dialog);
    }
    
    /**
     * @return
     */
    public Builder getBuilder() {
        // Null unless the dialog was made by a Builder, which links itself both in its constructor
        // and again in create().
        return mBuilder;
    }

    /**
     * @param builder
     */
    void setBuilder(Builder builder) {
        mBuilder = builder;
    }

    /**
     * 设置消息内容
     * @param message
     */
    public void setMessage(String message) {
        // Lets the message be changed after the dialog is built; a dialog with no Builder ignores
        // the call.
        if (mBuilder != null) {
            mBuilder.setMessage(message);
        }
    }
    
    /**
     * 类似树状结构的DialogElement对象.
     * 该对象的定义是跟着 {@code lib_alert_dialog.xml}结构定义的.
     * 目的就是为了建立跟Dialog相关子节点的映射关系.
     */
    private static class DialogElement {

        /**
         * 根View
         */
        private ViewGroup mRoot;
        
        /**
         * 主标题
         */
        private TextView mTitle;
        
        /**
         * 消息内容
         */
        private TextView mMessage;

        /**
         * 消息面板
         */
        private LinearLayout mMessageContent;

        /**
         * 确定按钮
         */
        private TextView mPositiveButton;

        /**
         * 另外一个按钮
         */
        private TextView mNegativeButton;

        /**
         * 中性按钮
         */
        private TextView mNeutralButton;

        /**
         * Dialog中心部分的分割线.
         */
        private View mDivider3;

        /**
         * Dialog中心部分的分割线.
         */
        private View mDivider4;

        /**
         * Dialog中心部分的容器
         */
        private FrameLayout mDialogContent;

        /**
         * Title左边的ICON
         */
        private ImageView mIcon;

        /**
         * 最外层的layout
         */
        private RelativeLayout mDialogLayout;

        /**
         * 分割线2
         */
        private View mDivider2;

        /**
         * 消息区域的滚动View
         */
        private ScrollViewWithMaxHeight mScrollView;

        /**
         * 按钮面板
         */
        private LinearLayout mBtnPanelLayout;
        
        /** 是否能被取消 */
        private Boolean mCancelable = true;
        
        /** 消失监听器 */
        private OnDismissListener mOnDismissListener;
        
        /** 显示监听器 */
        private OnShowListener mOnShowListener;
        
        /** 确定按钮颜色 */
        private int mPositiveBtnTextColor = -1;
        
        /** 取消监听器 */
        private OnCancelListener mOnCancelListener;
        
        /** 监听器 */
        private OnKeyListener mOnKeyListener;
        
        /**
         * @param root
         */
        public DialogElement(ViewGroup root) {
            // Looks up each child by id under the decor view. A cast throws ClassCastException if
            // the layout uses another view type for that id, and the setters rely on each of these
            // ids being present in the layout.
            this.mRoot = root;
            this.mTitle = (TextView) root.findViewById(R.id.dialog_title);
            this.mMessage = (TextView) root.findViewById(R.id.dialog_message);
            this.mMessageContent = (LinearLayout) root
                    .findViewById(R.id.dialog_message_content);
            this.mPositiveButton = (TextView) root
                    .findViewById(R.id.positive_button);
            this.mNegativeButton = (TextView) root
                    .findViewById(R.id.negative_button);
            this.mNeutralButton = (TextView) root
                    .findViewById(R.id.neutral_button);
            this.mDivider3 = root.findViewById(R.id.divider3);
            this.mDivider4 = root.findViewById(R.id.divider4);
            this.mDialogContent = (FrameLayout) root
                    .findViewById(R.id.dialog_custom_content);
            this.mIcon = (ImageView) root.findViewById(R.id.dialog_icon);
            this.mDialogLayout = (RelativeLayout) root
                    .findViewById(R.id.searchbox_alert_dialog);
            this.mDivider2 = root.findViewById(R.id.divider2);
            this.mScrollView = (ScrollViewWithMaxHeight) root
                    .findViewById(R.id.message_scrollview);
            this.mBtnPanelLayout = (LinearLayout) root
                    .findViewById(R.id.btn_panel);
            // Only on the Gingerbread API levels does the message get left and right padding from
            // a dimension resource; its top and bottom padding become zero there.
            if (APIUtils.isGingerbread() || APIUtils.isGingerbreadmr1()) {
                int size = mMessage.getResources().getDimensionPixelSize(
                        R.dimen.dialog_text_padding);
                mMessage.setPadding(size, 0, size, 0);
            }
        }
        
        /**
         * 根据自定义Layout最大Height值设置.
         * 
         * @param h
         */
        public void setContentMaxHeight(int h) {
            // Applies one cap to both the message scroll view and the custom-content panel, so the
            // limit holds whichever of the two the dialog shows.
            mScrollView.setMaxHeight(h);
            // The custom panel is looked up on each call rather than cached, and it must be the
            // max-height FrameLayout subclass for this cast to succeed.
            FrameLayoutWithMaxHeight rootView = (FrameLayoutWithMaxHeight) mRoot
                    .findViewById(R.id.dialog_customPanel);
            rootView.setMaxHeight(h);
        }
        
    }

    /**
     * @see Builder#setOnShowListener(OnShowListener)
     */
    public static class Builder {
        // 确定和取消等固有的字符串的ID值
        public static final int DIALOG_NEGATIVE_TEXT_CANCEL = R.string.dialog_nagtive_button_text;
        /**
         * Resource ids for the standard cancel and OK labels, for callers to pass to the int
         * setButton overloads.
         */
        public static final int DIALOG_POSITIVE_TEXT_OK = R.string.dialog_positive_button_text;

        /** Context对象 */
        private Context mContext;
        /** Dialog子节点对象 */
        private final DialogElement mDialogElement;
        /** Dialog对象 */
        private final AlertDialog mDialog;
        
        /** 按钮面板高度 */
        private int mBtnHeight;
        
        /** 是否是系统Dialog */
        private boolean mSystemDialog = false;

        public Builder(Context context) {
            // Order matters here: the dialog, with its layout already set, must exist before its
            // decor view is wrapped. onCreateDialog also runs before any subclass field
            // initializer, so an override must not depend on subclass fields being initialized.
            this.mDialog = onCreateDialog(context);
            this.mDialog.setBuilder(this);
            this.mDialogElement = new DialogElement((ViewGroup) this.mDialog
                    .getWindow().getDecorView());
            this.mContext = context;
            // Fixed pixel height given to the button panel whenever setMessage or setView
            // re-anchors it.
            this.mBtnHeight = this.mContext.getResources()
                    .getDimensionPixelSize(R.dimen.dialog_btns_height);
        }
        
        /**
         * 模板方法，保证子类也能创建Dialog
         * @param c
         * @return
         */
        protected AlertDialog onCreateDialog(Context c) {
            // The default dialog uses the NoTitleDialog style; a subclass returns its own
            // AlertDialog subtype so that every Builder setter acts on it.
            return new AlertDialog(c, R.style.NoTitleDialog);
        }

        /**
         * @param titleId
         * @return
         */
        public Builder setTitle(int titleId) {
            // Resolves the string resource at call time. A title that is still empty when show()
            // runs causes the whole title panel to be hidden.
            mDialogElement.mTitle.setText(mContext
                    .getText(titleId));
            return this;
        }
        
        /**
         * @param title
         * @return
         */
        public Builder setTitle(CharSequence title) {
            mDialogElement.mTitle.setText(title);
            return this;
        }
        
        /**
         * @param isSystemDialog
         * @return
         */
        public Builder setSystemDialog(boolean isSystemDialog) {
            // Read only in show(), where true switches the window to the system-alert type before
            // it is displayed.
            mSystemDialog = isSystemDialog;
            return this;
        }
        
        /**
         * @param messageId
         * @return
         */
        public Builder setMessage(int messageId) {
            // Each setMessage overload reveals the message panel even when the text ends up
            // unchanged.
            if (mDialogElement.mMessageContent.getVisibility() != View.VISIBLE) {
                mDialogElement.mMessageContent.setVisibility(View.VISIBLE);
            }
            mDialogElement.mMessage.setText(mContext
                    .getText(messageId));
            // Moves the button panel under the message; this replaces any anchor an earlier
            // setView gave it.
            setMsgContentParams();
            return this;
        }
        
        /**
         * @param message
         * @return
         */
        public Builder setMessage(CharSequence message) {
            if (mDialogElement.mMessageContent.getVisibility() != View.VISIBLE) {
                mDialogElement.mMessageContent.setVisibility(View.VISIBLE);
            }
            // A null message leaves the old text in place and leaves the button panel's anchor
            // untouched, although the panel was already made visible above.
            if (message != null) {
                mDialogElement.mMessage.setText(message);
                setMsgContentParams();
            }
            return this;
        }

        /**
         * 动态设置消息内容。
         * @param message
         * @return
         */
        public Builder setMessage(String message) {
            // A String argument binds to this more specific overload rather than the CharSequence
            // one; the behavior is the same.
            if (mDialogElement.mMessageContent.getVisibility() != View.VISIBLE) {
                mDialogElement.mMessageContent.setVisibility(View.VISIBLE);
            }
            if (message != null) {
                mDialogElement.mMessage.setText(message);
                setMsgContentParams();
            }
            return this;
        }
        
        /** 将按钮面板放在消息内容下方 */
        private void setMsgContentParams() {
            // Builds fresh params on every call, replacing any earlier ones on the button panel:
            // full width, the fixed button height, placed below the message panel. setView does
            // the same against the custom panel, so whichever of the two was called last decides
            // where the buttons sit.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, mBtnHeight);
            params.addRule(RelativeLayout.BELOW, R.id.dialog_message_content);
            mDialogElement.mBtnPanelLayout.setLayoutParams(params);
        }
        
        /**
         * @param dimensId
         * @return
         */
        public Builder setMessageHeightResId(int dimensId) {
            // Writes the height into the scroll view's existing layout params, so those params
            // must already exist from the layout. The dimension resource is converted to pixels
            // first.
            mDialogElement.mScrollView.getLayoutParams().height = mContext
                    .getResources().getDimensionPixelSize(dimensId);
            
            return this;
        }
        
        /**
         * @param dix
         * @return
         */
        public Builder setMessageHeight(int dix) {
            // The height is in pixels and is written into the existing params, as in
            // setMessageHeightResId.
            mDialogElement.mScrollView.getLayoutParams().height = dix;
            return this;
        }
        
        /**
         * @param dimensId
         * @return
         */
        public Builder setContentMaxHeightResId(int dimensId) {
            // Converts the dimension resource to pixels, then caps both the message and custom
            // panels through setContentMaxHeight.
            final int h = mContext.getResources().getDimensionPixelSize(
                    dimensId);
            setContentMaxHeight(h);
            return this;
        }
        
        /**
         * @param dix
         * @return
         */
        public Builder setContentMaxHeight(int dix) {
            mDialogElement.setContentMaxHeight(dix);
            return this;
        }

        /**
         * @param textId
         * @param listener
         * @return
         */
        public Builder setPositiveButton(int textId,
                final DialogInterface.OnClickListener listener) {
            // The text is resolved now. A resource that resolves to empty text hides the button,
            // as in the CharSequence overload.
            return setPositiveButton(
                    mContext.getText(textId), listener);
        }
        /** 判断是否存在positive按钮 */
        public boolean hasPositiveButton() {
        	// True only when the button exists and is currently VISIBLE. Before any setter runs,
        	// this reflects the layout's initial visibility.
        	return mDialogElement.mPositiveButton != null && mDialogElement.mPositiveButton.getVisibility() == View.VISIBLE;
        }
        /** 若只有一个可见按钮则返回它，否则返回null */
        public TextView ifOnlyOneBtnGetIt() {
        	// Counts the buttons that exist and are VISIBLE, remembering the last one seen.
        	// Example: positive VISIBLE and the other two GONE gives a count of 1 and returns the
        	// positive button. Positive and neutral both VISIBLE gives a count of 2 and returns
        	// null, and a count of 0 also returns null.
        	int btnCount = 0;
        	TextView onlyBtn = null;
        	if (mDialogElement.mPositiveButton != null && mDialogElement.mPositiveButton.getVisibility() == View.VISIBLE) {
        		btnCount++;
        		onlyBtn = mDialogElement.mPositiveButton;
        	} 
        	if (mDialogElement.mNegativeButton != null && mDialogElement.mNegativeButton.getVisibility() == View.VISIBLE) {
        		btnCount++;
        		onlyBtn = mDialogElement.mNegativeButton;
        	} if (mDialogElement.mNeutralButton != null && mDialogElement.mNeutralButton.getVisibility() == View.VISIBLE) {
        		btnCount++;
        		onlyBtn = mDialogElement.mNeutralButton;
        	}
        	if (btnCount != 1) {
        		onlyBtn = null;
        	}
        	return onlyBtn;
        }
        /**
         * @param text
         * @param listener
         * @return
         */
        public Builder setPositiveButton(CharSequence text,
                final DialogInterface.OnClickListener listener) {
            // Empty or null text hides the button. divider3 separates the positive and negative
            // buttons, so it is hidden as well when the negative button is VISIBLE. Example:
            // negative VISIBLE, then setPositiveButton("", l) hides both the positive button and
            // divider3.
            if (TextUtils.isEmpty(text)) {
                mDialogElement.mPositiveButton.setVisibility(View.GONE);
                if (mDialogElement.mNegativeButton.getVisibility() == View.VISIBLE) {
                    mDialogElement.mDivider3.setVisibility(View.GONE);
                }
            } else {
                mDialogElement.mPositiveButton.setVisibility(View.VISIBLE);
                // divider3 is shown only when both buttons are VISIBLE. Because setNegativeButton
                // makes the matching check, the divider appears whichever of the two buttons is
                // set second.
                if (mDialogElement.mNegativeButton.getVisibility() == View.VISIBLE) {
                    mDialogElement.mDivider3.setVisibility(View.VISIBLE);
                }
                mDialogElement.mPositiveButton.setText(text);
                // The click listener is replaced on each call. A click runs the hook, dismisses,
                // and then calls the caller's listener with the dialog and BUTTON_POSITIVE. A null
                // listener still dismisses the dialog.
                mDialogElement.mPositiveButton
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                            	mDialog.onButtonClick(DialogInterface.BUTTON_POSITIVE);
                                mDialog.dismiss();
                                if (listener != null) {
                                    listener.onClick(mDialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            }
                        });
            }
            return this;
        }
        /**
         * @param textId
         * @param listener
         * @return
         */
        public Builder setNegativeButton(int textId,
                final DialogInterface.OnClickListener listener) {
            // The text is resolved now; a resource that resolves to empty text hides the negative
            // button.
            return setNegativeButton(
                    mContext.getText(textId), listener);
        }
        /** 判断是否存在negative按钮 */
        public boolean hasNegativeButton() {
        	// True only when the button exists and is currently VISIBLE.
        	return mDialogElement.mNegativeButton != null && mDialogElement.mNegativeButton.getVisibility() == View.VISIBLE;
        }
        /**
         * @param text
         * @param listener
         * @return
         */
        public Builder setNegativeButton(CharSequence text,
                final DialogInterface.OnClickListener listener) {
            // Mirrors setPositiveButton with the two buttons swapped. divider3 is the same shared
            // divider, so it ends up visible only when both buttons are visible.
            if (TextUtils.isEmpty(text)) {
                mDialogElement.mNegativeButton.setVisibility(View.GONE);
                if (mDialogElement.mPositiveButton.getVisibility() == View.VISIBLE) {
                    mDialogElement.mDivider3.setVisibility(View.GONE);
                }
            } else {
                mDialogElement.mNegativeButton.setVisibility(View.VISIBLE);
                if (mDialogElement.mPositiveButton.getVisibility() == View.VISIBLE) {
                    mDialogElement.mDivider3.setVisibility(View.VISIBLE);
                }
                mDialogElement.mNegativeButton.setText(text);
                mDialogElement.mNegativeButton
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                            	// Same click order as the positive button: hook, dismiss, then the
                            	// listener with BUTTON_NEGATIVE.
                            	mDialog.onButtonClick(DialogInterface.BUTTON_NEGATIVE);
                                mDialog.dismiss();
                                if (listener != null) {
                                    listener.onClick(mDialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            }
                        });
            }
            return this;
        }
        /**
         * @param textId
         * @param listener
         * @return
         */
        public Builder setNeutralButton(int textId,
                final DialogInterface.OnClickListener listener) {
            // The text is resolved now; unlike the other two buttons, empty text does not hide
            // this one.
            return setNeutralButton(
                    mContext.getText(textId), listener);
        }
        /** 判断是否存在neutral按钮 */
        public boolean hasNeutralButton() {
        	// True only when the button exists and is currently VISIBLE.
        	return mDialogElement.mNeutralButton != null && mDialogElement.mNeutralButton.getVisibility() == View.VISIBLE;
        }
        /**
         * @param text
         * @param listener
         * @return
         */
        public Builder setNeutralButton(CharSequence text,
                final DialogInterface.OnClickListener listener) {
            // Always makes the button VISIBLE, whatever the text. divider4 is shown only if the
            // positive button is already VISIBLE at this call, and this method never hides it.
            mDialogElement.mNeutralButton.setVisibility(View.VISIBLE);
            if (mDialogElement.mPositiveButton.getVisibility() == View.VISIBLE) {
                mDialogElement.mDivider4.setVisibility(View.VISIBLE);
            }
            mDialogElement.mNeutralButton.setText(text);
            mDialogElement.mNeutralButton
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                        	// Same click order as the other buttons, reporting BUTTON_NEUTRAL.
                        	mDialog.onButtonClick(DialogInterface.BUTTON_NEUTRAL);
                            mDialog.dismiss();
                            if (listener != null) {
                                listener.onClick(mDialog,
                                        DialogInterface.BUTTON_NEUTRAL);
                            }
                        }
                    });
            return this;
        }
        /**
         * @param iconId
         * @return
         */
        public Builder setIcon(int iconId) {
            // Sets the icon next to the title; the icon is not shown or hidden here, and an empty
            // title still hides it together with the title panel in show().
            mDialogElement.mIcon.setImageResource(iconId);
            return this;
        }
        /**
         * @param icon
         * @return
         */
        public Builder setIcon(Drawable icon) {
            mDialogElement.mIcon.setImageDrawable(icon);
            return this;
        }

        /**
         * 设置自定义内容View
         * 
         * @param view
         * @return
         */
        public Builder setView(View view) {
            // Replaces any earlier custom view. It then re-anchors the button panel below the
            // custom panel at the fixed button height, overriding an anchor set by an earlier
            // setMessage.
            mDialogElement.mDialogContent.removeAllViews();
            mDialogElement.mDialogContent.addView(view);
            
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, mBtnHeight);
            params.addRule(RelativeLayout.BELOW, R.id.dialog_customPanel);
            mDialogElement.mBtnPanelLayout.setLayoutParams(params);
            
            return this;
        }

        /**
         * 传递添加的{@link View}和传递的{@code viewSpacingLeft},
         * {@code viewSpacingTop}, {@code viewSpacingRight} 和
         * {@code viewSpacingBottom}.
         * 
         * @param view
         * @param viewSpacingLeft
         * @param viewSpacingTop
         * @param viewSpacingRight
         * @param viewSpacingBottom
         * @return
         */
        public Builder setView(View view, int viewSpacingLeft,
                int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {
            // Same as the single-argument setView, plus padding on the container.
            mDialogElement.mDialogContent.removeAllViews();
            mDialogElement.mDialogContent.addView(view);
            // The padding goes on the content container, not on the view itself. It stays until
            // another spacing call, because the single-argument setView does not reset it.
            mDialogElement.mDialogContent.setPadding(viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);
            
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, mBtnHeight);
            params.addRule(RelativeLayout.BELOW, R.id.dialog_customPanel);
            mDialogElement.mBtnPanelLayout.setLayoutParams(params);
            
            return this;
        }
        /**
         * 是否可被取消
         * @param cancelable
         * @return
         */
        public Builder setCancelable(boolean cancelable) {
            // Only stored here. create() copies it to the dialog, so a change after show() takes
            // effect only when create() runs again.
            mDialogElement.mCancelable = cancelable;
            return this;
        }
        /**
         * @param onCancelListener
         * @return
         */
        public Builder setOnCancelListener(OnCancelListener onCancelListener) {
            // This and the listener setters below only store the value on the element; the dialog
            // receives them in create().
            mDialogElement.mOnCancelListener = onCancelListener;
            return this;
        }

        /**
         * @param onDismissListener
         * @return
         */
        public Builder setOnDismissListener(OnDismissListener onDismissListener) {
            mDialogElement.mOnDismissListener = onDismissListener;
            return this;
        }

        /**
         * @param onShowListener
         * @return
         */
        public Builder setOnShowListener(OnShowListener onShowListener) {
            mDialogElement.mOnShowListener = onShowListener; 
            return this;
        }
        
        /**
         * @param onKeyListener
         * @return
         */
        public Builder setOnKeyListener(OnKeyListener onKeyListener) {
            mDialogElement.mOnKeyListener = onKeyListener;
            return this;
        }
        /**
         * @param text
         * @return
         */
        public Builder setPositiveBtnText(String text) {
            // Changes only the text. Visibility, listener and dividers stay as they were, so the
            // button must already have been set up by setPositiveButton to appear.
            mDialogElement.mPositiveButton.setText(text);
            return this;
        }
        /**
         * 
         * @param enable
         * @return
         */
        public Builder setPositiveEnable(boolean enable) {
            // A disabled positive button ignores clicks, so its hook, dismiss and listener do not
            // run.
            mDialogElement.mPositiveButton.setEnabled(enable);
            return this;
        }
        
        /**
         * 设置按钮面板是否可见，如果不可见，同时分割线也不可见
         * 
         * @param show
         *            true表示可见
         */
        public Builder setActionButtonVisible(boolean show) {
            // Hides or shows the button panel together with divider2, the line above it.
            mDialogElement.mBtnPanelLayout.setVisibility(show ? View.VISIBLE
                    : View.GONE);
            mDialogElement.mRoot.findViewById(R.id.divider2).setVisibility(
                    show ? View.VISIBLE : View.GONE);
            return this;
        }
        
        /**
         * 设置确定按钮的文字颜色
         * @param resId
         * @return
         */
        public Builder setPositiveTextColor(int resId) {
            // Resolves the color now. show() uses it for the positive button's text in place of
            // the default, with -1 meaning no color was chosen.
            mDialogElement.mPositiveBtnTextColor = mContext.getResources()
                    .getColor(resId);
            return this;
        }
        
        /**
         * 获取自定义Layout的父类ViewGroup对象
         * @return
         */
        public ViewGroup getCustomContentParent() {
            // The same container that setView clears and fills, so views added here are removed by
            // a later setView.
            return mDialogElement.mDialogContent;
        }
        
        /**
         * @return
         */
        public AlertDialog create() {
            // Copies the stored settings onto the dialog. Only a cancelable dialog is also set to
            // cancel on an outside touch. The cancel, dismiss and show listeners are passed even
            // when null, while a null key listener is skipped.
            mDialog.setCancelable(mDialogElement.mCancelable);
            if (mDialogElement.mCancelable) {
                mDialog.setCanceledOnTouchOutside(true);
            }
            mDialog.setOnCancelListener(mDialogElement.mOnCancelListener);
            mDialog.setOnDismissListener(mDialogElement.mOnDismissListener);
            mDialog.setOnShowListener(mDialogElement.mOnShowListener);
            if (mDialogElement.mOnKeyListener != null) {
                mDialog.setOnKeyListener(mDialogElement.mOnKeyListener);
            }
            // Repeats the link made in the constructor, so getBuilder() returns this Builder.
            mDialog.setBuilder(this);
            return mDialog;
        }
        
        /**
         * 构建并显示Dialog，显示时的BadTokenException会被捕获
         */
        public AlertDialog show() {

            // Colors and backgrounds are reapplied on each show(), overriding anything set on
            // these views before. The only exception is the positive text color chosen through
            // setPositiveTextColor; otherwise that button uses the same color resource as the
            // title.
            int titleColor = mContext.getResources().getColor(
                    R.color.dialog_title_text_color);
            int positiveTextColor = mContext.getResources().getColor(
                    R.color.dialog_title_text_color);
            int messageTextColor = mContext.getResources().getColor(
                    R.color.dialog_message_text_color);
            int dialog_gray_line = mContext.getResources().getColor(
                    R.color.dialog_gray);

            mDialogElement.mDialogLayout
                    .setBackgroundResource(R.drawable.lib_dialog_bg_white);

            mDialogElement.mTitle.setTextColor(titleColor);
            mDialogElement.mMessage.setTextColor(messageTextColor);
            mDialogElement.mPositiveButton
                    .setTextColor(mDialogElement.mPositiveBtnTextColor != -1 ? mDialogElement.mPositiveBtnTextColor
                            : positiveTextColor);
            mDialogElement.mNegativeButton.setTextColor(titleColor);
            mDialogElement.mNeutralButton.setTextColor(titleColor);

            mDialogElement.mDivider2.setBackgroundColor(dialog_gray_line);
            mDialogElement.mDivider3.setBackgroundColor(dialog_gray_line);
            mDialogElement.mDivider4.setBackgroundColor(dialog_gray_line);

            // Left and right backgrounds assume negative on the left and positive on the right;
            // the neutral button gets the all-round background.
            mDialogElement.mPositiveButton
                    .setBackgroundResource(R.drawable.lib_dialog_button_bg_right_selector);
            mDialogElement.mNegativeButton
                    .setBackgroundResource(R.drawable.lib_dialog_button_bg_left_selector);
            mDialogElement.mNeutralButton
                    .setBackgroundResource(R.drawable.lib_dialog_button_bg_all_selector);
            
            // This runs after the per-button backgrounds, so with exactly one visible button that
            // button gets the all-round background instead of a left or right one.
            TextView onlyBtn = ifOnlyOneBtnGetIt();
            if (onlyBtn != null) {
                onlyBtn.setBackgroundResource(R.drawable.lib_dialog_button_bg_all_selector);
            }

            // create() runs here, so callers of show() need not call it first.
            final AlertDialog dialog = create();
            if(this.mSystemDialog) {
                // The window type must be set before the window is shown; Android requires the
                // SYSTEM_ALERT_WINDOW permission for this type.
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            // Title emptiness is checked only here, so a title set after show() does not bring the
            // hidden title panel back.
            if (TextUtils.isEmpty(mDialogElement.mTitle.getText())) {
                mDialogElement.mRoot.findViewById(R.id.title_panel)
                        .setVisibility(View.GONE);
            }
            
            // BadTokenException, thrown when the window token is no longer valid (for example when
            // the owning activity is gone), is swallowed. The dialog is returned whether or not it
            // was shown.
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                if (DEBUG) {
                    e.printStackTrace();
                }
            }

            return dialog;
        }

    }
    
}
