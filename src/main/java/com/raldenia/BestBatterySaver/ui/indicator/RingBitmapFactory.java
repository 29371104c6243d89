/*
 * Builds the notification battery ring bitmap by clamping the percentage, reading sizes in pixels
 * from dimension resources, and letting a new ProgressRing draw it and hand back its bitmap.
 */
package com.raldenia.BestBatterySaver.ui.indicator;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.raldenia.BestBatterySaver.R;

public class RingBitmapFactory {
	/**
	 * 创建通知栏电池环形指示器的位图
	 * 
	 * @param context 上下文
	 * @param percent 目标百分比
	 * @return 位图
	 */
	public static Bitmap create(Context context, int percent) {
		// Clamps into 0..100, so 120 becomes 100 and -5 becomes 0, which keeps the arc within one
		// turn.
		percent = percent <= 100 ? percent : 100;
		percent = percent < 0 ? 0 : percent;		
		Resources res = context.getResources();
		int size = res.getDimensionPixelSize(R.dimen.notification_indicator_size);		
		int inset = res.getDimensionPixelSize(R.dimen.notification_indicator_offset);
		int weight = res.getDimensionPixelSize(R.dimen.notification_indicator_stroke);
		int fontSize = res.getDimensionPixelSize(R.dimen.notification_indicator_font);		
		ProgressRing ring = new ProgressRing(context, size, inset, weight, fontSize);
		ring.draw(percent);
		return ring.bitmap;
	}

}
