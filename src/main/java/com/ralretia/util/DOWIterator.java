package com.ralretia.util;

import java.util.Iterator;

/**
 * Walks a DOWList from first to last.
 */
public interface DOWIterator extends Iterator<Object> {
}
