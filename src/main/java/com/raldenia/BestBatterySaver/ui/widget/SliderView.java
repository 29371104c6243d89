/*
 * A SeekBar whose every constructor replaces the thumb and progress track with the app's own
 * drawables, so instances created in code look the same as those inflated from layouts, such as
 * the one SliderRow uses.
 */
package com.raldenia.BestBatterySaver.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.raldenia.BestBatterySaver.R;

/**
 * 
 * 自定义SeekBar，完成thumb和progress的替换
 * 
 */
public class SliderView extends SeekBar {

	public SliderView(Context context) {
		super(context);
		applyDrawables(context);
	}
	
	public SliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyDrawables(context);
	}	

	public SliderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyDrawables(context);
	}
	
	/**
	 * 设置thumb和progress的绘制对象
	 * @param context 上下文
	 */
	private void applyDrawables(Context context){
		Resources res = context.getResources();
		this.setThumb(res.getDrawable(R.drawable.thumb));
		this.setProgressDrawable(res.getDrawable(R.drawable.progress));
	}

}
