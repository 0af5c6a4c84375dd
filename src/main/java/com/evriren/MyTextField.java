/*
 * Builds an editable text view from parameters passed in by native code: font size scaled by
 * screen density, keyboard type, caps, length limit and typeface. It hands the typed text back to
 * native code. Editing ends on Done, Next, Enter or Back. finishEditing then posts the text and
 * the native listener handle to the game thread, hides the soft keyboard and removes the view from
 * its parent. The static msCurrentTextField holds the most recently built field until it finishes,
 * which lets removeForced close it without a callback.
 */
package com.evriren;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

class MyTextField extends AppCompatEditText {

	/**
	 * Set in the constructor and cleared at the end of finishEditing; a newer field replaces the
	 * reference, so removeForced can only close the latest one.
	 */
	static MyTextField msCurrentTextField = null;

	/**
	 * Handle passed back to AMTRoot.onTextEntered; zero means no callback is sent when editing
	 * ends.
	 */
	int mNativeListener;
	
	public MyTextField(Context context, Typeface tf, int fontSize, int maxLen, String text, int textColor, int nativeListener, int eKeyboardType, boolean centered, boolean isPassword, boolean allCaps) {
		super(context);
		msCurrentTextField = this;
		setText(text);
		mNativeListener = nativeListener;

		// Масштаб шрифта в зависимости от плотности экрана
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = AMTActivity.get().getWindowManager();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		float fontMultiplier = 1;
		// Densities not listed keep the multiplier of 1. Example: fontSize 30 on a 240 dpi (high)
		// screen gives 30 × 0.6666667 = 20.
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_HIGH: fontMultiplier = 0.6666667f; break;
		case DisplayMetrics.DENSITY_LOW: fontMultiplier = 1.3333334f; break;
		case DisplayMetrics.DENSITY_MEDIUM: fontMultiplier = 1; break;
		case DisplayMetrics.DENSITY_XHIGH: fontMultiplier = 0.5f; break;
		case DisplayMetrics.DENSITY_XXHIGH: fontMultiplier = 0.33333334f; break;
		case DisplayMetrics.DENSITY_XXXHIGH: fontMultiplier = 0.25f; break;
		}

		this.setTextColor(textColor);
		// setTextSize uses sp units, so multiplying by the inverse of the density factor sizes the
		// text at about fontSize physical pixels on the listed densities.
		this.setTextSize(fontMultiplier * fontSize);
		// Type 3 omits NO_SUGGESTIONS, and a value outside 0–4 leaves the view's default input
		// type.
		if (eKeyboardType == 0) {
			setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT);
		} else if (eKeyboardType == 1) {
			setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_NUMBER);
		} else if (eKeyboardType == 2) {
			setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		} else if (eKeyboardType == 3) {
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else if (eKeyboardType == 4) {
			setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		}
		if (centered) {
			setGravity(Gravity.CENTER_HORIZONTAL);
		}
		// This must follow the keyboard-type branch, because setInputType there replaces the whole
		// value and would drop this flag.
		if (allCaps) {
			setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		}
		// Проверка на максимальную длину
		if (maxLen > 0) {
			// Replaces any existing filters; a maxLen of zero or less leaves the length unlimited.
			setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLen) });
		}

		if (tf != null) {
			this.setTypeface(tf);
		}

		this.setFocusable(true);
		this.setBackgroundColor(Color.TRANSPARENT); // Сделать фон прозрачным, а также убрать нижнее подчеркивание

		// Завершить редактирование при нажатии Done, Next или Enter
		this.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView view, int action, KeyEvent event) {
				// IME actions can arrive with a null event, so the event is checked before its key
				// code is read; returning true marks the action as handled.
				if (action == EditorInfo.IME_ACTION_DONE || action == EditorInfo.IME_ACTION_NEXT || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					finishEditing(true);
					return true;
				}
				return false;
			}
		});
	}

	public void finishEditing(boolean byEnter) {
		// The text is read now because the view is detached further down, and the posted task may
		// run later.
		final String text = getText().toString();
		if (mNativeListener != 0) {
			AMTActivity.get().runInGameThread(new Runnable() {
				@Override
				public void run() {
					AMTRoot.onTextEntered(text, mNativeListener, byEnter);
				}
			});
		}

		// Попробовать спрятать виртуальную клавиатуру
		try {
			AMTActivity activity = AMTActivity.get();
			if (activity != null) {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null && activity.getWindow() != null) {
					View view = activity.getWindow().getCurrentFocus();
					if (view != null) {
						// The token comes from whatever view holds focus in the window; any
						// failure here is only logged, and removal still goes ahead.
						imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			}
		} catch (Exception e) {
			AMTActivity.log("MyTextField", "Exception was occured while hide keyboard: " + e.getLocalizedMessage());
		}

		try {
			// Убрать
			setFocusable(false);
			// Dropping the listener and focus first stops a later Done or Enter from calling
			// finishEditing again on a detached view.
			setOnEditorActionListener(null);
			// With no parent, removeView throws; that is caught and logged, and the static
			// reference below is still cleared.
			setVisibility(View.INVISIBLE);
			((ViewGroup) getParent()).removeView(this);
		} catch (Exception e) {
			AMTActivity.log("MyTextField", "Exception was occured while finish editing: " + e.getLocalizedMessage());
		}
		msCurrentTextField = null;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Процесс редактирования текста с BACK
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			finishEditing(false);
			return false;
		}
		return super.onKeyPreIme(keyCode, event);
	}

	/**
	 * Closes the open field without reporting text, because zeroing the handle first makes
	 * finishEditing skip the native callback. Returns whether a field was open.
	 */
	public static boolean removeForced() {
		if (msCurrentTextField != null) {
			msCurrentTextField.mNativeListener = 0;
			msCurrentTextField.finishEditing(false);
			return true;
		}
		return false;
	}
}
