package com.lf.commons.gui.form;

/** A record form; the same as {@link RecordEditor}.
 */
public interface EditorForm extends RecordEditor {
}
