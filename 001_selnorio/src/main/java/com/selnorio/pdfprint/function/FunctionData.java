/*
 * Holds many parallel per-index arrays, all allocated at capacity 2000 by the constructor, with
 * thin getters and setters over single slots. Four float channels are reached by number through
 * getChannel and getChannelValue. values holds arbitrary objects, which are read back as int
 * arrays. Index-taking accessors rely only on the JVM's array bounds check, so they throw outside
 * 0..1999.
 */
package com.selnorio.pdfprint.function;

public class FunctionData implements Cloneable, Cleanable {
    /**
     * Read once when the constructor allocates the arrays, so changing it later does not resize
     * them.
     */
    protected int capacity = 2000;
    public int[] sources;
    public int[] targets;
    public String[] labels;
    public String[] names;
    public boolean[] marks;
    public int[] indices;
    public int[] counts;
    public int[] flags;
    public int[] kinds;
    public Object[] values;
    public String[] keys;
    public String[] stringValues;
    public String[] refs;
    public float[] weights;
    public float[] scales;
    public float[] offsets;
    /**
     * Set by markDirty and never cleared in this class; clone copies it along with the other
     * fields.
     */
    private boolean dirty;
    public float[] channel0;
    public float[] channel1;
    public float[] channel2;
    public float[] channel3;

    public FunctionData() {
        this.values = new Object[capacity];
        this.labels = new String[capacity];
        this.names = new String[capacity];
        this.marks = new boolean[capacity];
        this.keys =  new String[capacity];
        stringValues =  new String[capacity];
        indices = new int[capacity];
        counts = new int[capacity];
        weights =  new float[capacity];
        flags =  new int[capacity];
        kinds =  new int[capacity];
        scales =  new float[capacity];
        offsets = new float[capacity];
        channel0 = new float[capacity];
        refs = new String[capacity];
        channel1 = new float[capacity];
        channel2 = new float[capacity];
        channel3 = new float[capacity];
        sources = new int[capacity];
        targets = new int[capacity];
    }

    /**
     * Drops only the values array. Afterwards getIntArray and setIntArray throw
     * NullPointerException, while the other arrays stay usable.
     */
    public void clean() {
        this.values = null;
    }

    /**
     * Returns -1 for a channel number other than 0 to 3, and a caller cannot tell that apart from
     * a stored -1.
     */
    public float getChannelValue(int channel, int index) {
        float val = -1.0F;
        switch (channel) {
            case 0:
                val = this.channel0[index];
                break;
            case 1:
                val = this.channel1[index];
                break;
            case 2:
                val = this.channel2[index];
                break;
            case 3:
                val = this.channel3[index];
                break;
        }
        return val;
    }


    /**
     * Returns the live array rather than a copy, or null for an unknown channel.
     */
    public float[] getChannel(int channel) {
        float[] ret = null;
        switch (channel) {
            case 0:
                ret = this.channel0;
                break;
            case 1:
                ret = this.channel1;
                break;
            case 2:
                ret = this.channel2;
                break;
            case 3:
                ret = this.channel3;
                break;
        }
        return ret;
    }


    public void markDirty() {
        this.dirty = true;
    }

    public boolean isDirty() {
        return this.dirty;
    }


    public int getTarget(int index) {
        return this.targets[index];
    }

    public int getSource(int index) {
        return this.sources[index];
    }

    public String getName(int nodeIndex) {
        return this.names[nodeIndex];
    }

    public void setName(int nodeIndex, String label) {
        this.names[nodeIndex] = label;
    }

    public String getLabel(int nodeIndex) {
        return this.labels[nodeIndex];
    }

    public void setLabel(int nodeIndex, String label) {
        this.labels[nodeIndex] = label;
    }

    /**
     * Arguments are (value, position): setSource(7, 2) stores 7 at sources[2], which getSource(2)
     * then returns. setTarget works the same way.
     */
    public void setSource(int nodeIndex, int iSource) {
        this.sources[iSource] = nodeIndex;
    }

    public void setTarget(int nodeIndex, int iTarget) {
        this.targets[iTarget] = nodeIndex;
    }

    /**
     * Reports the allocated length of channel0, 2000 by default, not how many slots are in use.
     */
    public int size() {
        return this.channel0.length;
    }

    /**
     * Object.clone is shallow, so the copy shares every array with the original. The Error branch
     * cannot be reached while the class implements Cloneable.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    /**
     * Throws ClassCastException if the slot holds something other than an int[].
     */
    public int[] getIntArray(int index) {
        return (int[]) this.values[index];
    }

    public void setIntArray(int index, int[] value) {
        this.values[index] = value;
    }

    public void setIntArrayChecked(int index, int[] value) {
        if (value != null) {
            for (int i = 0; i < value.length; i++) {
                if (value[i] != -1) {}
            }
        }
        // Stores the array as given, null included, just as setIntArray does.
        this.values[index] = value;
    }
}
