/*
 * Autocomplete field whose suggestions are maps; choosing one puts that map's "description" value
 * into the text.
 */
package com.torvolin.ttylmessenger.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import java.util.HashMap;

public class CustomPlaceAutoCompleteTextView extends AutoCompleteTextView {
	private static final String TAG = "CustomPlaceAutoCompleteTextView";
	
	public CustomPlaceAutoCompleteTextView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}
	
	// Show the place description of the selected suggestion
	@Override
	protected CharSequence convertSelectionToString(Object selectedItem) {
		// Any selected item that is not a HashMap makes the cast throw; a map with no
		// "description" entry yields null.
		HashMap<?, ?> hm = (HashMap<?, ?>) selectedItem;
		return (CharSequence) hm.get("description");
	}
}
