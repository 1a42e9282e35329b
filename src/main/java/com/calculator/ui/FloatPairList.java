/*
 * Stores (x, y) points in parallel growable float arrays, with trimming at both ends and merging
 * of a second list. The methods that read the first or last point expect a non-empty list.
 */
package com.calculator.ui;

// A memory-efficient way to hold (x, y) pairs
class FloatPairList {
	float xs[];
	float ys[];
	int size = 0;
	int capacity = 4;

	FloatPairList() {
		xs = new float[capacity];
		ys = new float[capacity];
	}

	private void grow(int required) {
		int oldCapacity = capacity;
		// Capacity doubles until it is large enough; capacity 4 with required 5 gives 8.
		while (required > capacity)
			capacity += capacity;

		if (oldCapacity != capacity) {
			float tempXs[];
			float tempYs[];

			tempXs = new float[capacity];
			System.arraycopy(xs, 0, tempXs, 0, size);
			xs = tempXs;

			tempYs = new float[capacity];
			System.arraycopy(ys, 0, tempYs, 0, size);
			ys = tempYs;
		}
	}

	float lastX() {
		return xs[size - 1];
	}

	void removeBefore(float minX) {
		int i = 0;
		while (i < size && xs[i] < minX)
			i++;

		// Steps back so that one point before minX is kept: xs [1,2,3,5] with minX 3 leaves
		// [2,3,5]. With only one point below minX, i is 0 and nothing is removed.
		i--;
		if (i > 0) {
			size -= i;
			System.arraycopy(xs, i, xs, 0, size);
			System.arraycopy(ys, i, ys, 0, size);
		}
	}

	void add(float x, float y) {
		if (size >= capacity)
			grow(size + 1);
		xs[size] = x;
		ys[size] = y;
		size++;
	}

	/**
	 * Exchanges storage in O(1) without copying any elements.
	 */
	void swap(FloatPairList buf) {
		float tempXs[] = buf.xs;
		float tempYs[] = buf.ys;
		int tempSize = buf.size;
		int tempCapacity = buf.capacity;

		buf.xs = xs;
		buf.ys = ys;
		buf.size = size;
		buf.capacity = capacity;

		xs = tempXs;
		ys = tempYs;
		size = tempSize;
		capacity = tempCapacity;
	}

	float lastY() {
		return ys[size - 1];
	}

	int indexAfter(float minX, float maxY) {
		int i = 0;
		while (i < size && xs[i] <= minX)
			i++;

		// ys[i] != ys[i] holds only for NaN. So when the last point's y is NaN, leading NaN ys in
		// the source are skipped as well.
		if (Float.isNaN(maxY))
			while (i < size && ys[i] != ys[i])
				i++;

		return i;
	}

	void trimAfter(float x) {
		int start = size - 1;
		while (start >= 0 && x < xs[start])
			start--;

		start++;
		// Keeps the first point past x: xs [1,2,3,4,5] with x 2.5 leaves [1,2,3].
		if (start < size - 1)
			size = start + 1;
	}

	void appendAll(FloatPairList src) {
		grow(size + src.size);
		// Reads this list's last point, so this list must not be empty. Only source points whose x
		// lies beyond that point are copied.
		int fromIndex = src.indexAfter(xs[size - 1], ys[size - 1]);
		System.arraycopy(src.xs, fromIndex, xs, size, src.size - fromIndex);
		System.arraycopy(src.ys, fromIndex, ys, size, src.size - fromIndex);
		size += src.size - fromIndex;
	}

	float firstX() {
		return xs[0];
	}

	void removeLast() {
		size--;
	}

	boolean isEmpty() {
		return size == 0;
	}

	void clear() {
		size = 0;
	}

	void swapXY() {
		float tempXs[] = xs;
		xs = ys;
		ys = tempXs;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(size).append(": ");
		// Only the x values are printed.
		for (int i = 0; i < size; i++)
			sb.append(xs[i]).append(", ");

		return sb.toString();
	}
}
