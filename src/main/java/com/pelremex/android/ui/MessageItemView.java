/*
 * Row view for one MessageBean. The constructors inflate layout_message_item into this
 * LinearLayout and cache its children, and setData fills in title, date and content on each call.
 */
package com.pelremex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelremex.android.R;
import com.pelremex.android.biz.bean.MessageBean;

public class MessageItemView extends LinearLayout {

    private TextView mMessageTitle;
    private TextView mMessageDate;
    private TextView mMessageContent;
    private View mTopDivider;
    private View mNewDot;

    public MessageItemView(Context context) {
        super(context);
        init(context);
    }

    public MessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_message_item, this);
        mMessageTitle = (TextView) findViewById(R.id.message_title);
        mMessageDate = (TextView) findViewById(R.id.message_date);
        mMessageContent = (TextView) findViewById(R.id.message_content);
        mTopDivider = findViewById(R.id.top_divider);
        mNewDot = findViewById(R.id.msg_new_dot);
    }

    public void setData(MessageBean message, int postion) {
        mMessageTitle.setText(message.getTitle());
        mMessageDate.setText(message.getDate());
        mMessageContent.setText(message.getContent());
        // The new-message dot is visible only while the message is unread.
        mNewDot.setVisibility(message.isRead() ? GONE : VISIBLE);
        // Only the row at position 0 shows the top divider and every other row hides it, so a
        // reused view gets the right state for its new position.
        if (0 == postion) {
            mTopDivider.setVisibility(View.VISIBLE);
        } else {
            mTopDivider.setVisibility(View.GONE);
        }
    }

}
