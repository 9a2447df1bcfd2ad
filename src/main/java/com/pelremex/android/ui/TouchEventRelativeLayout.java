/*
 * RelativeLayout that lets an outside listener decide whether to intercept a touch event before
 * its children see it. When the listener returns true, the layout takes the gesture, following the
 * usual onInterceptTouchEvent rules; otherwise, or when no listener is set, the default
 * interception applies.
 */
package com.pelremex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 自定义RelativeLayout，可通过监听器拦截触摸事件
 */
public class TouchEventRelativeLayout extends RelativeLayout {

    private OnInterceptTouchEventListener mInterceptTouchEventListener;

    public TouchEventRelativeLayout(Context context) {
        super(context);
    }

    public TouchEventRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchEventRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnInterceptTouchEventListener(OnInterceptTouchEventListener listener) {
        mInterceptTouchEventListener = listener;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A true answer takes over the gesture: later events go to this layout's onTouchEvent, and
        // the touched child receives a cancel event.
        if(mInterceptTouchEventListener != null && mInterceptTouchEventListener.onInterceptTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
    
    public interface OnInterceptTouchEventListener {
        public boolean onInterceptTouchEvent(MotionEvent ev);
    }

}
