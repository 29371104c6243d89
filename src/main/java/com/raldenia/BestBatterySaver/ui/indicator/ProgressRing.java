/*
 * Renders a circular percentage indicator into an off-screen square bitmap, which callers read
 * from the public bitmap field. The constructor allocates the bitmap, its canvas and three paints
 * once. draw then paints three layers in order, each above the last: a full grey ring, a coloured
 * arc for the percentage starting at the top, and the number centred inside.
 */
package com.raldenia.BestBatterySaver.ui.indicator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.raldenia.BestBatterySaver.ui.util.DisplayUtil;

/**
 * 
 * 环形指标
 * 
 */
public class ProgressRing {

	/**
	 * 指示器位图
	 */
	public Bitmap bitmap;

	/**
	 * 指示器绘图层
	 */
	public Canvas canvas;

	/**
	 * 已完成部分的画笔
	 */
	private Paint progressPaint;

	/**
	 * 轨道画笔
	 */
	private Paint trackPaint;

	/**
	 * 百分比文本画笔
	 */
	private Paint textPaint;

	/**
	 * 指示器外框
	 */
	private RectF ringBounds;

	/**
	 * 文本包围框
	 */
	private Rect textBounds;

	/**
	 * 进度条的起始角度（饼状），默认-90度，从正上方顺时针方向开始
	 */
	private float startAngle;

	/**
	 * 创建指示器
	 * 
	 * @param context
	 *            上下文
	 * @param size
	 *            大小，单位像索
	 * @param inset
	 *            边框尺寸，单位像素
	 * @param stroke
	 *            线条粗细，单位像素
	 * @param fontSize
	 *            字体大小，单位像素
	 */
	public ProgressRing(Context context, int size, int inset, int stroke,
			int fontSize) {
		bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		textBounds = new Rect();
		ringBounds = new RectF(0, 0, size, size);
		// The stroke is centred on the oval's path, so half its width extends outward; shrinking
		// the bounds by the inset keeps that outer half inside the bitmap when inset is at least
		// stroke / 2.
		ringBounds.inset(inset, inset);
		startAngle = -90;
		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setStrokeWidth(stroke);
		progressPaint.setColor(0xff99cc00);
		trackPaint = new Paint();
		trackPaint.setAntiAlias(true);
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(stroke);
		trackPaint.setColor(0xffd8d8d8);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(DisplayUtil.loadTypeface(context));
		textPaint.setTextSize(fontSize);
		textPaint.setColor(0xff000000);
	}
		
	/**
	 * 绘制轨道
	 */
	private void drawTrack(){
		canvas.drawOval(ringBounds, trackPaint);
	}
	
	/**
	 * 计算已完成部分的角度（单位：度）
	 * 
	 * @param percent
	 *            当前百分比
	 * @return
	 */
	private float sweepAngle(int percent) {
		// 100 percent maps to a full 360-degree circle; for example 25 gives 90 degrees, which
		// sweeps from the top to the three o'clock position.
		return percent * 3.6f;
	}
	
	/**
	 * 绘制进度
	 * @param percent 当前百分比
	 */
	private void drawProgress(int percent) {
		// The colour set in the constructor is replaced on each call, so the arc colour follows
		// the percentage.
		progressPaint.setColor(DisplayUtil.batteryColor(percent));
		canvas.drawArc(ringBounds, startAngle, sweepAngle(percent), false, progressPaint);
	}
		
	/**
	 * 绘制百分比文本
	 * @param percent
	 */
	private void drawLabel(int percent){
		String label = String.valueOf(percent);
		textPaint.getTextBounds(label, 0, label.length(), textBounds);		
		float dx = ringBounds.centerX() - textBounds.exactCenterX();
		// Text bounds are measured relative to the baseline origin, so subtracting their exact
		// centre from the ring centre gives the origin that puts the digits' visual centre on the
		// ring centre.
		float dy = ringBounds.centerY() - textBounds.exactCenterY();
		canvas.drawText(label, dx, dy, textPaint);
	}
	
	/**
	 * 绘制指示环
	 * @param percent 当前百分比
	 */
	public void draw(int percent) {
		drawTrack();
		drawProgress(percent);
		drawLabel(percent);
	}
	
}
