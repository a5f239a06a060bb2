package com.lf.commons.wizard;

import java.awt.Component;

import javax.swing.ImageIcon;

/** A page of a wizard. A page leads on to its child pages: the wizard's Next goes to the first child
 * (or, without children, to the next page added to the wizard); the last page finishes the wizard.
 */
public interface ParentUnit {

    /** Returns the page title (shown in the side list and the header).
     * @return the title
     */
    String getTitle();

    /** Returns the text shown below the title.
     * @return the text or null
     */
    default String getOverviewText() {
        return null;
    }

    /** Returns the page icon.
     * @return the icon or null
     */
    default ImageIcon getIcon() {
        return null;
    }

    /** Returns the component of the page.
     * @return the component
     */
    Component asComponent();

    /** Gives the page its wizard (called before the page is shown).
     * @param wizard the wizard
     */
    default void setTaskHandler(WizardDialog wizard) {
    }

    /** Called each time the page is shown. */
    default void onEnter() {
    }

    /** Called when the wizard closes. */
    default void onClose() {
    }

    /** Returns the pages that follow this one.
     * @return the pages or null
     */
    default ParentUnit[] getChildUnits() {
        return null;
    }
}
