/*
 * Collects fixed-width float values (component floats each) into a bounded stack and skips any
 * value equal to the last one stored. The result is a table of distinct consecutive entries, and
 * index names the slot of the newest one. copy writes that table into a destination buffer, as
 * CombinedShaderState does for its uniforms.
 */
package com.ralretia.gamelib.jogl.quads;

import com.jogamp.common.nio.Buffers;

import java.nio.FloatBuffer;

public class FloatAccumulator {
	private final FloatBuffer stack;
	private FloatBuffer currentValue;
	private int index = -1;
	private final int component;
	private final FloatBuffer temp;

	public FloatAccumulator(int size, int component) {
		this.component = component;
		stack = FloatBuffer.allocate(size * component);
		currentValue = Buffers.slice2Float(stack, null, 0, component);
		temp = FloatBuffer.allocate(component);
		temp.mark();
	}

	/**
	 * Example with size 2 and component 4: the first push stores at index 0, an equal push changes
	 * nothing and a different one stores at index 1. A third distinct push raises index to 2,
	 * finds 8 >= 8 and returns true without storing. newValue must carry a mark, because reset()
	 * is called on it.
	 */
	public boolean push(FloatBuffer newValue) {
		if (index < 0 || compareTo(currentValue, newValue) != 0) {
			index++;
			if (component * index >= stack.capacity()) {
				return true;
			}
			newValue.reset();
			stack.put(newValue);
			currentValue = Buffers.slice2Float(stack, null,
					stack.position() - component, component);
			newValue.reset();
		}
		return false;
	}

	/**
	 * Compares element by element from each buffer's position, with two NaNs counting as equal. If
	 * the shared length matches, the buffer with more remaining is larger.
	 */
	private int compareTo(FloatBuffer first, FloatBuffer second) {
		int n = first.position() + Math.min(first.remaining(), second.remaining());
		int i = first.position();
		int j = second.position();
		while (i < n) {
			float v1 = first.get(i);
			float v2 = second.get(j);
			if ((v1 == v2) || (v1 != v1 && v2 != v2)) {
				i++;
				j++;
			} else {
				if (v1 < v2)
					return -1;
				return 1;
			}
		}
		return (first.remaining() - second.remaining());
	}

	public boolean push(float newValue) {
		temp.reset();
		temp.put(newValue);
		temp.reset();
		return push(temp);
	}

	public boolean push(float r, float g, float b, float a) {
		temp.reset();
		temp.put(r);
		temp.put(g);
		temp.put(b);
		temp.put(a);
		temp.reset();
		return push(temp);
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Writes the stack's full capacity, unused slots included, so dst needs that much room; the
	 * stack's position is restored afterwards.
	 */
	public void copy(FloatBuffer dst) {
		int pos = stack.position();
		stack.rewind();
		dst.put(stack);
		stack.position(pos);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + component;
		result = prime * result + currentValue.hashCode();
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
		FloatAccumulator other = (FloatAccumulator) obj;
		if (component != other.component)
			return false;
		if (compareTo(currentValue, other.currentValue) != 0)
			return false;
		if (stack == null) {
			if (other.stack != null)
				return false;
		} else
			if (compareStack(stack, other.stack) != 0)
				return false;
		return true;
	}

	private int compareStack(FloatBuffer a, FloatBuffer b) {
		int apos = a.position();
		int bpos = b.position();
		a.rewind();
		b.rewind();
		int res = compareTo(a, b);
		a.position(apos);
		b.position(bpos);
		return res;
	}

	public FloatBuffer getCurrentValue() {
		return currentValue;
	}
}
