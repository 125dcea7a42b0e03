package com.selnorio.common.doc;

import java.io.Serializable;

/**
 * What happened to a document: a page loaded (1) or drawn (2), the document loaded (11), its
 * printing started (21) or ended (22). The value is the page index or the page count, the data
 * what goes with it (rendering reason, print service, pages).
 */
public class DocEvent implements Serializable {

    private Object source;

    private int type;

    private int value;

    private Object data;

    private Object info;

    /** The source may be null (a document printed from memory has ended). */
    public DocEvent(Object source, int type, int value, Object data) {
        this.source = source;
        this.type = type;
        this.value = value;
        this.data = data;
    }

    public Object getSource() {
        return source;
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public Object getData() {
        return data;
    }

    public Object getInfo() {
        return info;
    }

    public void setInfo(Object info) {
        // info is null until set here.
        this.info = info;
    }
}
