/*
 * An EditText that shows a clear icon in its right compound-drawable slot only while it has focus
 * and holds text. Both the focus listener and the text watcher recompute this. Releasing a touch
 * over the icon empties the field, which fires onTextChanged and hides the icon again.
 */
package com.prinoza;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dorrolor.R;

/**
 * 类名称：ClearEditText
 * 类描述：有内容且有焦点时右端显示清除图标，点图标清空内容
 */
public class ClearEditText extends EditText implements
		View.OnFocusChangeListener, TextWatcher {

	private Drawable clearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Bounds are required because setCompoundDrawables, unlike its WithIntrinsicBounds
		// variant, draws nothing without them.
		clearDrawable = getResources().getDrawable(R.drawable.clear_selector);
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
				clearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		// The view registers itself; if other code calls setOnFocusChangeListener, this listener
		// is replaced and the icon stops following focus.
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Slot 2 is the right drawable, which is non-null only while the icon shows. The hit range
		// runs from width minus the total right padding to width minus the plain right padding.
		// Example: width 300, padding 10, icon 40 and no drawable padding give 250 < x < 290.
		if (event.getAction() == MotionEvent.ACTION_UP
				&& getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()
				&& event.getX() < getWidth() - getPaddingRight()) {
			setText("");
		}
		// The event still goes to EditText, so cursor placement and focus keep working.
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		setClearIconVisible(hasFocus && getText().length() > 0);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		setClearIconVisible(hasFocus() && s.length() > 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Keeps the left, top and bottom drawables and swaps only the right one.
	 */
	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1],
				visible ? clearDrawable : null, drawables[3]);
	}
}
