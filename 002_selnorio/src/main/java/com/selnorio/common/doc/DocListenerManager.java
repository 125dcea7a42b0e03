/*
 * Keeps the registered document listeners and calls each in turn for every event.
 */
package com.selnorio.common.doc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Hands each document event to the listeners added. */
public class DocListenerManager implements Serializable {

    private final List<DocListener> listeners = new ArrayList<DocListener>();

    public synchronized void addDocListener(DocListener listener) {
        listeners.add(listener);
    }

    public void notifyDocListeners(DocEvent event) {
        DocListener[] current;
        synchronized (this) {
            // A snapshot is taken under the lock so listeners run outside it. A listener added
            // during notification hears only later events.
            current = listeners.toArray(new DocListener[0]);
        }
        for (DocListener listener : current) {
            listener.docEventOccurred(event);
        }
    }
}
