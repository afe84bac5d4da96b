/*
 * An image-and-text view built through newView, which inflates a layout whose root must be this
 * class and caches its image and text children for the getters.
 */
package com.valrelin.moblock.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrelin.moblock.R;

/**
 * 图文消息view（图片 + 文字）
 */
public class MfeRichMessageView extends LinearLayout {
	
	ImageView msgImg;
	TextView msg;
	public ImageView getMsgImg() {
		return msgImg;
	}

	public TextView getMsg() {
		return msg;
	}

	public MfeRichMessageView(Context context) {
		// Delegates with null attributes.
		this(context, null);
	}

	public MfeRichMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// layoutId为-1时使用默认布局
	public static MfeRichMessageView newView(Context context,int layoutId) {
		// -1 picks the default layout; any other layout whose root is not this class makes the
		// cast throw ClassCastException.
		MfeRichMessageView rlt = (MfeRichMessageView) LayoutInflater.from(
				context).inflate(-1==layoutId?R.layout.mfe_rich_msg_view:layoutId, null, false);
		// Only newView fills these fields, so a view built through a constructor returns null from
		// both getters.
		rlt.msgImg=(ImageView)rlt.findViewById(R.id.mfe_msg_img);
		rlt.msg=(TextView)rlt.findViewById(R.id.mfe_msg_text);
		return rlt;

	}
}
