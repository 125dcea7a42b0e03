/*
 * Maps strings to ints in a Hashtable; get returns -1 for a missing key, so a stored -1 cannot be
 * told apart from an absent entry.
 */
package com.selnorio.pdfprint.objects;

import java.util.Hashtable;
import java.util.Map;

public class StringIntMap
{
  protected Map values;

  public StringIntMap()
  {
    values = new Hashtable();
  }

  public int get(String key)
  {
    Integer value = (Integer) values.get(key);
    if (value == null)
    {
      return -1;
    }
    else
    {
      return value.intValue();
    }
  }

  public void put(String key, int value)
  {
    values.put(key, new Integer(value));
  }
}
