/*
 * Holds one completion result: two int bounds, the completed string and a CompletionContext. Only
 * the context can be changed after construction.
 */
package com.ralretia.ui.controls;

public class Completion {
	private int 	start;
	private int 	end;
	private String 	completed;
	private CompletionContext context;
	
	public Completion(int start, int end, String completed, CompletionContext ctx) {
		this.start = start;
		this.end = end;
		this.completed = completed;
		this.context = ctx;
	}
	
	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public String getCompleted() {
		return completed;
	}	

	public CompletionContext getContext() {
		return this.context;
	}

	public void setContext(CompletionContext context) {
		this.context = context;
	}
	
}
