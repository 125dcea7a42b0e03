/*
 * Growable Rectangle array: add appends at the count, while get and set work on any index and grow
 * the backing array to reach it without changing the count.
 */
package com.selnorio.pdfprint.objects;

import java.awt.Rectangle;
import java.io.Serializable;

/**
 * Growable array of Rectangles.
 */
public class RectangleList2 implements Serializable {

	int growIncrement = 25;
	int size = 0;
	int capacity = 25;

	private Rectangle[] items = null;

	public RectangleList2(int initialCapacity) {
		capacity = initialCapacity;
		items = new Rectangle[capacity];
	}

	public RectangleList2() {
		items = new Rectangle[capacity];
	}

	public synchronized void add(Rectangle item) {
		ensureCapacity(size);
		items[size] = item;
		size++;
	}

	public final void removeAt(int index) {
		if (index >= 0) {
			// Shift all of the items down 1...
			for (int i = index; i < size - 1; i++) {
				items[i] = items[i + 1];
			}
			// The freed last slot gets an empty Rectangle rather than null.
			items[size - 1] = new Rectangle();
		} else {
			items[0] = new Rectangle();
		}
		size--;
	}

	public final boolean contains(Rectangle item) {

		boolean foundIt = false;

		return foundIt;

	}

	public final void clear() {
		items = null;
		items = new Rectangle[capacity];
		size = 0;
	}

	/**
	 * Returns the backing array, whose length is the capacity, so only the first getCount()
	 * entries were added.
	 */
	public final Rectangle[] toArray() {
		return items;
	}

	public final synchronized Rectangle get(int index) {
		if (index >= capacity)
			ensureCapacity(index);
		
		return items[index];
	}

	public final void setItems(Rectangle[] newItems) {
		items = newItems;
	}

	public final int getCount() {
		return size;
	}

	public final synchronized void set(Rectangle item, int index) {
		if (index >= capacity)
			ensureCapacity(index);
		
		items[index] = item;
	}

	private final void ensureCapacity(int index) {
		if (index < capacity)
			return;
		
		int tmpCapacity = capacity;
		capacity += growIncrement;
		
		// A far index skips ahead: capacity 45 with increment 50 and index 200 gives 200+50+2=252.
		if (capacity <= index)
			capacity = index + growIncrement + 2;

		Rectangle[] tmpitems = items;
		items = new Rectangle[capacity];
		System.arraycopy(tmpitems, 0, items, 0, tmpCapacity);

		// The increment doubles through 25, 50, 100, 200, 400 to 800, and then stays there.
		if (growIncrement < 500)
			growIncrement = growIncrement * 2;
		
	}
}
