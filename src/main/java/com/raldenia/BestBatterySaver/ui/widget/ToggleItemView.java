/*
 * A clickable vertical tile with a selector background that shows an icon above a centred text
 * label. setContent creates and adds both child views. setIcon only swaps the image of the icon
 * created there, so calls made before setContent change nothing.
 */
package com.raldenia.BestBatterySaver.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldenia.BestBatterySaver.R;
import com.raldenia.BestBatterySaver.ui.util.DisplayUtil;

/**
 * 
 * 开关图标控件
 * 
 */
public class ToggleItemView extends LinearLayout {

	/**
	 * 上下文引用
	 */
	private Context context;
	
	/**
	 * 图标
	 */
	private ImageView icon;
	
	/**
	 * 图标下方的文本标签
	 */
	private TextView label;
		
	public ToggleItemView(Context context) {
		super(context);
		init(context);
	}
		
	private void init(Context context){
		this.context = context;
		setClickable(true);
		setBackgroundResource(R.drawable.toggle_selector);
		setOrientation(LinearLayout.VERTICAL);
	}
	
	/**
	 * 设置图标源
	 * @param resId  资源id
	 */
	public void setIcon(int resId){
		if (icon != null) {
			icon.setImageResource(resId);
		}
	}
	
	/**
	 * 设置内容
	 * @param iconId 图标资源id
	 * @param labelId 文本标签资源id
	 * @param singleLine 是否使用单行文本标签
	 */
	public void setContent(int iconId, int labelId, boolean singleLine){
		icon = new ImageView(context);
		icon.setScaleType(ImageView.ScaleType.CENTER);
		icon.setImageResource(iconId);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The 6 dp top margin for the icon and the 4 dp margin for the label space the two apart
		// inside the tile's selector background.
		lp.topMargin = DisplayUtil.dpToPx(context, 6.0f);
		addView(icon, lp);
		label = new TextView(context);
		// Multi-line labels are capped at two lines, so a long label wraps once and any further
		// text is cut off.
		if (singleLine) {
			label.setSingleLine(true);
		}else{
			label.setMaxLines(2);
			label.setSingleLine(false);
		}		
		label.setGravity(Gravity.CENTER);
		label.setTextColor(0xff666666);
		label.setText(labelId);
		lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = DisplayUtil.dpToPx(context, 4.0f);
		addView(label, lp);
	}	
	
}
