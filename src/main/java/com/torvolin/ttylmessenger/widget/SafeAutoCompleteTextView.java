/*
 * Subclasses AutoCompleteTextView with only the constructor layout inflation uses, passing both
 * arguments up unchanged.
 */
package com.torvolin.ttylmessenger.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class SafeAutoCompleteTextView extends AutoCompleteTextView {
	private static final String TAG = "SafeAutoCompleteTextView";

	public SafeAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
