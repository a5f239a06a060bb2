package com.lf.commons.swing.status;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * The kind of a status or notification message. It decides the icon shown beside the message.
 */
public enum MessageType {
    /** No particular kind: no icon. */
    NONE(null),
    /** Plain information. */
    INFO("OptionPane.informationIcon"),
    /** Something completed fine. */
    OK("OptionPane.informationIcon"),
    /** An operation succeeded. */
    SUCCESS("OptionPane.informationIcon"),
    /** A warning. */
    WARNING("OptionPane.warningIcon"),
    /** An error. */
    ERROR("OptionPane.errorIcon"),
    /** The program is busy. */
    BUSY("OptionPane.questionIcon"),
    /** Work is going on. */
    WORKING("OptionPane.questionIcon"),
    /** A progress report. */
    PROGRESS("OptionPane.questionIcon");

    private final String iconKey;

    MessageType(String iconKey) {
        this.iconKey = iconKey;
    }

    /**
     * Returns the look and feel icon for this kind of message, or null for NONE.
     */
    public Icon getIcon() {
        return iconKey == null ? null : UIManager.getIcon(iconKey);
    }
}
