/*
 * Installs an InputFilter that builds the text as it would be after each edit. The edit is
 * rejected when that text is not a plain non-negative number within range.
 */
package com.melmenia.ycb.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * 数字输入框的限制。
 */
public class EditTextFactory {

	/**
	 * 只允许不大于 max、小数不超过 decimals 位的非负数
	 */
	public static void limitEditText(EditText editText, final int max, final int decimals) {
		final String pattern = decimals > 0 ? "\\d*(\\.\\d{0," + decimals + "})?" : "\\d*";
		editText.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Example with max 100 and decimals 2: "99.5" plus "9" gives "99.59", which is
				// accepted. A "1" typed in front gives "199.5", which is over 100, so the edit is
				// refused.
				String result = new StringBuilder(dest).replace(dstart, dend,
						source.subSequence(start, end).toString()).toString();
				if (!result.matches(pattern)) {
					// Returning the replaced span of dest cancels the edit and keeps the old text;
					// returning null accepts it.
					return dest.subSequence(dstart, dend);
				}
				try {
					if (Float.valueOf(result) > max) {
						return dest.subSequence(dstart, dend);
					}
				} catch (NumberFormatException e) {
					// "" 或 "." 这样的中间状态
				}
				return null;
			}
		} });
	}
}
