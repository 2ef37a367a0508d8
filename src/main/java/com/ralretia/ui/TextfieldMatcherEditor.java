/*
 * Drives a Glazed Lists text filter from a text field. The constructor registers the editor for
 * the field's text and action events, and either event re-reads the field and sets new filter
 * strings. dispose removes both registrations.
 */
package com.ralretia.ui;

import ca.odell.glazedlists.TextFilterator;

import com.ralretia.gamelib.event.ActionEvent;
import com.ralretia.gamelib.event.ActionListener;
import com.ralretia.gamelib.event.TextEvent;
import com.ralretia.gamelib.event.TextListener;
import ca.odell.glazedlists.matchers.TextMatcherEditor;
import com.ralretia.ui.controls.TextFieldControl;

public class TextfieldMatcherEditor<E> extends TextMatcherEditor<E> implements TextListener, ActionListener {
	
	TextFieldControl control;
	
	public TextfieldMatcherEditor(TextFieldControl control, TextFilterator<E> filterator) {
		super(filterator);
		this.control = control;
		control.addTextListener(this);
		control.addActionListener(this);
	}
	
	public void dispose() {
		control.removeActionListener(this);
		control.removeTextListener(this);
	}

	@Override
	public void textValueChanged(TextEvent e) {

		// Typing and pressing enter both rebuild the filter from the field's current text.
		refilter();

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		refilter();
		
	}

	private void refilter() {
	
		String[] filters;

		final int mode = getMode(); 
		String text = control.getText();
		
		// CONTAINS filters on each word separately, the other modes on the whole text
		if (mode == CONTAINS) {
		
			// Splitting on single spaces or tabs turns "a b" into ["a", "b"], while "a  b" also
			// yields an empty string between the two words.
			filters = text.split("[ \t]");

		} else if (mode == STARTS_WITH || mode == REGULAR_EXPRESSION || mode == EXACT) {
			
			filters = new String[1];
			filters[0]=text;
		
		} else {
			
			// Any mode other than these four fails here rather than leaving the filter unchanged.
			throw new IllegalStateException("Unknown mode: "+mode);
	
		}
		
		setFilterText(filters);
	}

}
