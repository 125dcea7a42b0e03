/*
 * Keeps strings in an array that grows on demand, using the same growth rule as ShapeBuilder. add
 * appends at size, while getItem and setItem accept any index and enlarge the array first when the
 * index is at or past capacity.
 */
package com.selnorio.pdfprint.objects;

import java.io.Serializable;

/**
 * Growable array of strings.
 */
public class StringList implements Serializable
{
  int growth = 25;
  int size = 0;
  int capacity = 25;
  private String[] items = new String[capacity];

  public void finalize()
  {
    items = null;
  }

  public StringList()
  {
  }

  public StringList(int capacity)
  {
    this.capacity = capacity;
    items = new String[capacity];
  }

  public final String[] getItems()
  {
    return items;
  }

  /**
   * Returns an empty string for unset slots instead of null. An index at or past capacity grows
   * the array rather than throwing, but a negative index still throws.
   */
  public final String getItem(int item)
  {
    if (item >= capacity)
    {
      ensureCapacity(item);
    }

    String ret = items[item];
    if (ret == null)
    {
      return "";
    }

    return ret;
  }

  /**
   * Checks only the first size slots, so values placed past size with setItem are not found.
   */
  public final boolean contains(String value)
  {
    for (int i = 0; i < size; i++)
    {
      if (items[i] != null && items[i].equals(value))
      {
        i = size + 1;
        return true;
      }
    }
    return false;
  }

  /**
   * Appends sep and the item at from to the item at place, then nulls the from slot without
   * changing size. A null item is joined as the text null.
   */
  public final void merge(int place, int from, String sep)
  {
    items[place] = items[place] + sep + items[from];
    items[from] = null;
  }

  public final void clear()
  {
    items = null;
    items = new String[capacity];
    size = 0;
  }

  /**
   * Shifts later items down, fills the freed last slot with an empty string and reduces size. A
   * negative index only blanks slot 0 but still reduces size.
   */
  public final void removeAt(int index)
  {
    if (index >= 0)
    {
      for (int i = index; i < size - 1; i++)
      {
        items[i] = items[i + 1];
      }
      items[size - 1] = "";
    }
    else
    {
      items[0] = "";
    }

    size--;
  }

  public final void setItems(String[] items)
  {
    this.items = items;
  }

  public final void add(String item)
  {
    ensureCapacity(size);
    items[size] = item;
    size++;
  }

  public final void append(String item)
  {
    add(item);
  }

  public final String get(int item)
  {
    return getItem(item);
  }

  public final void set(String item, int loc)
  {
    setItem(item, loc);
  }

  /**
   * Unlike ShapeBuilder.getCount, this returns the exact number of added items.
   */
  public final int getCount()
  {
    return size;
  }

  public final void setItem(String item, int loc)
  {
    if (loc >= capacity)
    {
      ensureCapacity(loc);
    }

    items[loc] = item;
  }

  /**
   * For example, with capacity 25, growth 25 and index 30, capacity becomes 50 and growth becomes
   * 50; the old contents are copied into the new array.
   */
  private final void ensureCapacity(int capacity)
  {
    if (capacity >= this.capacity)
    {
      int oldCapacity = this.capacity;
      this.capacity += growth;

      if (this.capacity <= capacity)
      {
        this.capacity = capacity + growth + 2;
      }

      String[] temp = items;
      items = new String[this.capacity];
      System.arraycopy(temp, 0, items, 0, oldCapacity);
      temp = null;

      if (growth < 500)
      {
        growth = growth * 2;
      }
    }
  }
}
