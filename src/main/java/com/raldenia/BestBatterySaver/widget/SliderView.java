/*
 * A SeekBar whose thumb and progress drawables are always replaced by the app's own, applied by
 * each constructor once the superclass has finished its setup.
 */
package com.raldenia.BestBatterySaver.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.raldenia.BestBatterySaver.R;

public class SliderView extends SeekBar {

	public SliderView(Context context) {
		super(context);
		setupDrawables(context);
	}

	public SliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupDrawables(context);
	}

	public SliderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupDrawables(context);
	}

	/**
	 * Called after super(), so these drawables override any thumb or progress drawable set by XML
	 * attributes or the style.
	 */
	private void setupDrawables(Context context) {
		Resources res = context.getResources();

		setThumb(res.getDrawable(R.drawable.thumb));
		setProgressDrawable(res.getDrawable(R.drawable.progress));
	}
}
