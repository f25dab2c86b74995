/*
 * Animates FLAKE_COUNT coins, with parallel arrays holding each coin's position, speed, angle,
 * spin and scale. onSizeChanged scatters the coins above the top with random values and resets the
 * clock. onDraw moves each coin by the time since the previous frame and asks for another frame
 * while any coin is still above the bottom. A size change restarts the fall.
 */
package com.talnenix.kangy.widget.flake;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

import com.talnenix.kangy.R;

import java.util.Random;

/**
 * 金币从顶部旋转落下的动画，每个金币落过底部一次后动画结束
 */
public class FlakeView extends View {

	private static final int FLAKE_COUNT = 20;

	private Drawable mCoin;
	private float[] x = new float[FLAKE_COUNT];
	private float[] y = new float[FLAKE_COUNT];
	private float[] speed = new float[FLAKE_COUNT];
	private float[] rotation = new float[FLAKE_COUNT];
	private float[] rotationSpeed = new float[FLAKE_COUNT];
	private float[] scale = new float[FLAKE_COUNT];
	private long mLastTime;

	public FlakeView(Context context) {
		super(context);
		mCoin = context.getResources().getDrawable(R.drawable.gold_icon);
		mCoin.setBounds(0, 0, mCoin.getIntrinsicWidth(), mCoin.getIntrinsicHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Random random = new Random();
		for (int i = 0; i < FLAKE_COUNT; i++) {
			// Scale ranges from 0.5 to 1, and x keeps the scaled coin within the view's width.
			scale[i] = 0.5f + random.nextFloat() * 0.5f;
			x[i] = random.nextFloat() * (w - mCoin.getIntrinsicWidth() * scale[i]);
			// Each coin starts fully above the view, up to half the height higher, so the coins
			// enter at different times.
			y[i] = -mCoin.getIntrinsicHeight() - random.nextFloat() * h / 2;
			// 每秒落下半屏到一屏
			speed[i] = h * (0.5f + random.nextFloat() * 0.5f);
			// The start angle and the spin rate both lie between -90 and 90, in degrees and
			// degrees per second.
			rotation[i] = random.nextFloat() * 180 - 90;
			rotationSpeed[i] = random.nextFloat() * 180 - 90;
		}
		mLastTime = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long now = SystemClock.uptimeMillis();
		// The first frame after a reset moves nothing, because there is no previous time; a frame
		// 16 ms later uses secs 0.016.
		float secs = mLastTime == 0 ? 0 : (now - mLastTime) / 1000f;
		mLastTime = now;
		boolean falling = false;
		for (int i = 0; i < FLAKE_COUNT; i++) {
			y[i] += speed[i] * secs;
			rotation[i] += rotationSpeed[i] * secs;
			if (y[i] < getHeight()) {
				falling = true;
			}
			canvas.save();
			canvas.translate(x[i], y[i]);
			canvas.scale(scale[i], scale[i]);
			canvas.rotate(rotation[i], mCoin.getIntrinsicWidth() / 2f, mCoin.getIntrinsicHeight() / 2f);
			mCoin.draw(canvas);
			canvas.restore();
		}
		// Drawing stops once every coin's top is past the bottom, or when the view has no height.
		if (falling && getHeight() > 0) {
			postInvalidateOnAnimation();
		}
	}
}
