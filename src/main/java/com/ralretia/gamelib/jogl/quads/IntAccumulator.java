/*
 * Int counterpart of FloatAccumulator: a push stores a value only when it differs from the last
 * one, up to the buffer's capacity.
 */
package com.ralretia.gamelib.jogl.quads;

import java.nio.IntBuffer;

public class IntAccumulator {
	private final IntBuffer stack;
	private int currentValue = -1;
	private int index = -1;
	private transient int[] temp = new int[1];

	public IntAccumulator(int size) {
		stack = IntBuffer.allocate(size);
	}

	/**
	 * currentValue starts at -1, so pushing -1 first stores nothing and leaves index at -1. On
	 * overflow index still advances and true is returned.
	 */
	public boolean push(int newValue) {
		if (newValue != currentValue) {
			if(++index >= stack.capacity()) {
				return true;
			}
			stack.put(newValue);
			currentValue = newValue;
		}
		return false;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Copies the full capacity and restores the stack's position.
	 */
	public void copy(IntBuffer dst) {
		int pos = stack.position();
		stack.rewind();
		dst.put(stack);
		stack.position(pos);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + currentValue;
		result = prime * result + index;
		result = prime * result + ((stack == null) ? 0 : stack.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		IntAccumulator other = (IntAccumulator) obj;
		if (currentValue != other.currentValue)
			return false;
		if (stack == null) {
			if (other.stack != null)
				return false;
		} else if (stack.compareTo(other.stack) != 0)
			return false;
		return true;
	}

	public int getCurrentValue() {
		return currentValue;
	}
}
