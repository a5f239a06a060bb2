package com.lf.commons.swing;

import java.awt.Component;

import com.lf.commons.gui.FocusRequester;

/** Moves the keyboard focus to a component later; same as {@link FocusRequester}.
 */
public class FocusRequest extends FocusRequester {

    /** Requests the focus for the component later on the event dispatch thread.
     * @param component the component
     */
    public FocusRequest(Component component) {
        super(component);
    }
}
