/*
 * Builds a horizontal row holding a fixed-width label with an icon and a SliderView that fills the
 * rest of the width. The row listens to its own slider and passes the value to a
 * VolumeChangeListener only when the user lets go of the thumb, so a drag produces one callback
 * rather than one per step. setMax and setProgress forward to the slider, which exists only after
 * addSliderRow has run.
 */
package com.raldenia.BestBatterySaver.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.raldenia.BestBatterySaver.R;
import com.raldenia.BestBatterySaver.ui.util.DisplayUtil;

/**
 * 
 * 包含滑块和文本标签的控件
 * 
 */
public class SliderRow extends LinearLayout implements
		SeekBar.OnSeekBarChangeListener {

	/**
	 * 音量改变监听器
	 */
	private VolumeChangeListener volumeListener;

	/**
	 * 上下文
	 */
	private Context context;

	/**
	 * 滑块
	 */
	private SliderView slider;

	public SliderRow(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		setClickable(true);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * 添加滑块控件
	 * 
	 * @param id
	 *            控件id
	 * @param iconId
	 *            图标id
	 * @param labelId
	 *            标签文本id
	 */
	public void addSliderRow(int id, int iconId, int labelId) {
		TextView tv = new TextView(context);
		tv.setSingleLine(true);
		tv.setTextColor(0xff666666);
		tv.setText(labelId);
		tv.setCompoundDrawablePadding(DisplayUtil.dpToPx(context, 6.0f));
		tv.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
		// A fixed 120 dp label width keeps the slider's start position independent of the length
		// of the label text.
		LayoutParams lp = new LayoutParams(DisplayUtil.dpToPx(context, 120.0f),
				LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		addView(tv, lp);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent, so the layout params set below decide its size and margins
		// inside this row.
		slider = (SliderView) inflater.inflate(R.layout.slider, null);
		slider.setId(id);
		slider.setOnSeekBarChangeListener(this);
		int margin = DisplayUtil.dpToPx(context, 8.0f);
		lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.leftMargin = margin;
		lp.rightMargin = margin;
		lp.gravity = Gravity.CENTER_VERTICAL;
		addView(slider, lp);
	}

	/**
	 * Intermediate values, including those set through setProgress, are not reported.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Empty
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Empty
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (volumeListener != null) {
			// The view passed on is the SeekBar itself, whose id was set in addSliderRow, so one
			// listener can tell rows apart.
			volumeListener.onVolumeChanged(seekBar, seekBar.getProgress());
		}
	}

	/**
	 * 设置最大范围
	 * 
	 * @param max
	 *            最大范围
	 */
	public void setMax(int max) {
		slider.setMax(max);
	}

	/**
	 * 设置音量监听器
	 * 
	 * @param listener
	 *            监听器引用
	 */
	public void setOnVolumeChangeListener(VolumeChangeListener listener) {
		volumeListener = listener;
	}

	/**
	 * 设置当前位置
	 * 
	 * @param volume
	 *            当前值
	 */
	public void setProgress(int volume) {
		slider.setProgress(volume);
	}

	/**
	 * 
	 * 音量改变监听
	 * 
	 */
	public interface VolumeChangeListener {

		/**
		 * 音量改变时
		 * 
		 * @param view
		 *            滑块引用
		 * @param volume
		 *            改变后的值
		 */
		public void onVolumeChanged(View view, int volume);

	}
}
