package com.lf.commons.gui.form;

/** A record form; the same as {@link RecordEditor}.
 */
public interface FormUnit extends RecordEditor {
}
