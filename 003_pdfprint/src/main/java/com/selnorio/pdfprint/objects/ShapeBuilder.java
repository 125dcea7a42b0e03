/*
 * Keeps GeneralPath objects in an array that grows on demand. add appends at count, while getPath
 * and setPath accept any index and enlarge the array when the index is at or past capacity. Growth
 * starts at 25 slots and doubles after each enlargement while it is below 500.
 */
package com.selnorio.pdfprint.objects;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.io.Serializable;

/**
 * Growable array of paths.
 */

public class ShapeBuilder implements Serializable
{
  int growth = 25;
  int count = 0;
  int capacity = 25;
  private GeneralPath[] paths = new GeneralPath[capacity];

  public void finalize()
  {
    paths = null;
  }

  public ShapeBuilder()
  {
  }

  public ShapeBuilder(int capacity)
  {
    this.capacity = capacity;
    paths = new GeneralPath[capacity];
  }

  public final GeneralPath[] getPaths()
  {
    return paths;
  }

  /**
   * Shifts later paths down one slot and puts an empty GeneralPath in the freed last slot. A
   * negative index instead resets slot 0. count drops by one in both cases.
   */
  public final void removeAt(int index)
  {
    if (index >= 0)
    {
      for (int i = index; i < count - 1; i++)
      {
        paths[i] = paths[i + 1];
      }
      paths[count - 1] = new GeneralPath();
    }
    else
    {
      paths[0] = new GeneralPath();
    }

    count--;
  }

  public final boolean contains(Shape shape)
  {
    return false;
  }

  public final void clear()
  {
    paths = null;
    paths = new GeneralPath[capacity];
    count = 0;
  }

  /**
   * Replaces the array but not count or capacity, so those must be kept consistent with the new
   * array's length.
   */
  public final void setPaths(GeneralPath[] paths)
  {
    this.paths = paths;
  }

  public final GeneralPath getPath(int item)
  {
    if (item >= capacity)
    {
      ensureCapacity(item);
    }
    return paths[item];
  }

  public final void add(GeneralPath path)
  {
    ensureCapacity(count);
    paths[count] = path;
    count++;
  }

  /** Same as add. */
  public final void addPath(GeneralPath path)
  {
    add(path);
  }

  /**
   * Returns one more than the number of added paths, so an empty builder reports 1.
   */
  public final int getCount()
  {
    return count + 1;
  }

  public final void setPath(GeneralPath value, int location)
  {
    if (location >= capacity)
    {
      ensureCapacity(location);
    }
    paths[location] = value;
  }

  /**
   * Enlarges only when the index is at or past capacity. For example, with capacity 25, growth 25
   * and index 80, 25 + 25 = 50 is too small, so capacity becomes 80 + 25 + 2 = 107 and growth
   * becomes 50.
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

      GeneralPath[] temp = paths;
      paths = new GeneralPath[this.capacity];
      System.arraycopy(temp, 0, paths, 0, oldCapacity);
      temp = null;

      if (growth < 500)
      {
        growth = growth * 2;
      }
    }
  }
}
