// Stand-in for the ToggleButton library's switch view: a click toggles it; drawn as a rounded track with a white knob.
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A click flips the state and then calls the listener; setToggleOn and setToggleOff change the
 * state without calling it, and each change redraws at once with no animation.
 */
public class ToggleButton extends View {
	public interface OnToggleChanged {
		void onToggle(boolean on);
	}

	private boolean on;
	private OnToggleChanged listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();

	public ToggleButton(Context context) {
		this(context, null);
	}

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	public boolean performClick() {
		on = !on;
		invalidate();
		if (listener != null)
			listener.onToggle(on);
		return super.performClick();
	}

	public void setToggleOn() {
		on = true;
		invalidate();
	}

	public void setToggleOff() {
		on = false;
		invalidate();
	}

	public boolean isToggleOn() {
		return on;
	}

	public void setOnToggleChanged(OnToggleChanged listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2;
		track.set(0, 0, w, h);
		paint.setColor(on ? 0xFF4CD964 : 0xFFCCCCCC);
		canvas.drawRoundRect(track, r, r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(on ? w - r : r, r, r - 2, paint);
	}
}
