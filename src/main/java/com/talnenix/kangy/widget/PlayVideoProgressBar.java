/*
 * Draws a circular progress ring over the TextView's own text. setProgress stores the value, shows
 * it as "N%" and posts a redraw. onDraw then paints a full background circle and a clockwise arc
 * from the top, sized by progress/maxProgress. setProgressNotInUiThread changes only the value and
 * routes the redraw through the handler. The colour, stroke and max setters only store fields and
 * show on the next draw.
 */
package com.talnenix.kangy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

public class PlayVideoProgressBar extends TextView {
	private int maxProgress = 100;
	private int progress = 0;
	private int progressStrokeWidth = 5;
	private int progressBarColor = Color.parseColor("#9c9c9c");
	private int progressBarBgColor = Color.WHITE;
	private boolean enabledProgressBar = true;
	/**
	 * Created without a Looper, so it binds to the thread that builds the view; UPDATE_UI messages
	 * become invalidate() calls on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_UI:
				invalidate();
				break;
			default:
				break;
			}

		};
	};
	private final static int UPDATE_UI = 0;
	RectF bgoval = new RectF();
	/**
	 * Reused on every draw instead of being allocated per frame; onDraw rewrites their bounds and
	 * colour each time.
	 */
	RectF oval = new RectF();
	Paint paint = new Paint();

	public PlayVideoProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = this.getWidth();
		int height = this.getHeight();
		// Squares the drawing area to the shorter side, anchored top-left, so the ring stays
		// circular: a 200x120 view draws in a 120x120 square.
		if (width != height) {
			int min = Math.min(width, height);
			width = min;
			height = min;
		}

		// 设置画笔相关属性
		paint.setAntiAlias(true);
		canvas.drawColor(Color.TRANSPARENT);
		paint.setStrokeWidth(progressStrokeWidth);
		paint.setStyle(Paint.Style.STROKE);

		// Insets by half the stroke plus 2 so the stroke is not clipped at the edge: with stroke
		// 5, 5/2 is 2 in integer division, so a 120 square gives an oval from 4 to 116.
		oval.left = progressStrokeWidth / 2 + 2; // 左上角x
		oval.top = progressStrokeWidth / 2 + 2; // 左上角y
		oval.right = width - progressStrokeWidth / 2 - 2; // 右下角x
		oval.bottom = height - progressStrokeWidth / 2 - 2; // 右下角y
		// 绘制进度条之外的bar
		if (enabledProgressBar) {
			paint.setColor(this.progressBarBgColor);
			canvas.drawArc(oval, 0, 360, false, paint);
		}
		// 绘制ProgressBar
		paint.setColor(progressBarColor);
		// The sweep starts at -90 degrees (twelve o'clock) and runs clockwise; the float cast
		// avoids integer division, so progress 25 of 100 sweeps 90 degrees.
		canvas.drawArc(oval, -90, 360 * (progress / (float) maxProgress), false,
				paint); // 根据进度画圆弧

	}

	public int getMaxProgress() {
		return maxProgress;
	}

	/**
	 * Stored only; the ring keeps its old proportion until the next redraw.
	 */
	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		this.setText(progress+"%");
		this.postInvalidate();
	}

	public int getProgressStrokeWidth() {
		return progressStrokeWidth;
	}

	public void setProgressStrokeWidth(int progressStrokeWidth) {
		this.progressStrokeWidth = progressStrokeWidth;
	}

	public int getProgressBarColor() {
		return progressBarColor;
	}

	public void setProgressBarColor(int progressBarColor) {
		this.progressBarColor = progressBarColor;
	}

	public int getProgressBarBgColor() {
		return progressBarBgColor;
	}

	public void setProgressBarBgColor(int progressBarBgColor) {
		this.progressBarBgColor = progressBarBgColor;
	}

	public boolean isEnabledProgressBar() {
		return enabledProgressBar;
	}

	public void setEnabledProgressBar(boolean enabledProgressBar) {
		this.enabledProgressBar = enabledProgressBar;
	}

	/**
	 * Unlike setProgress, this leaves the "N%" text unchanged and asks for a redraw only.
	 */
	public void setProgressNotInUiThread(int progress) {
		this.progress = progress;
		handler.sendEmptyMessage(UPDATE_UI);
	}
}
