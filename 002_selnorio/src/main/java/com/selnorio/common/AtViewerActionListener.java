package com.selnorio.common;

import java.awt.event.ActionEvent;

/** Told of each user action in the viewer before it is carried out; it may veto the action. */
public interface AtViewerActionListener {

    /**
     * Throwing stops the action; returning normally lets it go ahead.
     */
    void viewerActionPerformed(ActionEvent event) throws AtUserActionVetoException;
}
