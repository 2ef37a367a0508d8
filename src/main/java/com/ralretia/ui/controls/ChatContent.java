/*
 * A bounded, synchronized list of chat lines. add drops the oldest entry when the list is full,
 * and iteration walks a snapshot from newest to oldest.
 */
package com.ralretia.ui.controls;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChatContent implements Iterable<String> {

	private List<String> content = new ArrayList<String>();
	private int maxsize;
	
	public ChatContent(int maxsize) {
		this.maxsize = maxsize;
	}
	
	public synchronized int size() {
		return content.size();
	}
	
	public synchronized int maxsize() {
		return maxsize;
	}
	
	public synchronized void add(String s) {
		// maxsize must be positive: with 0 this calls remove(0) on an empty list and throws.
		if (size() >= maxsize) {
			content.remove(0);
		}
		content.add(s);
	}
		
	@Override
	public synchronized Iterator<String> iterator() {
		//get reversed immutable copy
		return Iterables.reverse(ImmutableList.copyOf(content)).iterator(); 
	}
}
