/*
 * Keeps a static queue of reusable quads, filled with 250 empty ones; get makes a new quad when
 * empty, and put doesn't clear quads.
 */
package com.ralretia.gamelib.jogl.quads;

import com.google.common.collect.Lists;

import java.util.LinkedList;

public class QuadPool {
	private static LinkedList<Quad> pool = Lists.newLinkedList();
	static {
		for (int i = 0; i < 250; i++) {
			pool.add(new Quad(0,0,0,0));
		}
	}
	
	public static Quad get() {
		if(pool.peek() == null) {
			pool.add(new Quad(0,0,0,0));
		}
		return pool.poll();
	}

	public static void put(Quad q) {
		pool.offer(q);
	}
}
