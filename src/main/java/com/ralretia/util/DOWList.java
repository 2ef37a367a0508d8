/*
 * Only iterator is changed, returning a DOWIterator that delegates each call to LinkedList's own
 * iterator, so removal through it and fail-fast checks behave as in LinkedList.
 */
package com.ralretia.util;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * An untyped list of lines or text nodes, appended at its end.
 */
@SuppressWarnings("serial")
public class DOWList extends LinkedList<Object> {

	@Override
	public DOWIterator iterator() {
		final Iterator<Object> it = super.iterator();
		return new DOWIterator() {
			public boolean hasNext() {
				return it.hasNext();
			}

			public Object next() {
				return it.next();
			}

			public void remove() {
				it.remove();
			}
		};
	}

}
