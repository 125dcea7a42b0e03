package com.selnorio.common.doc;

import java.util.EventListener;

/** Is told what happens to a document (see {@link DocEvent}). */
public interface DocListener extends EventListener {

    void docEventOccurred(DocEvent event);
}
