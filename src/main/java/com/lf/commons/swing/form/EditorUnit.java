package com.lf.commons.swing.form;

import com.lf.commons.gui.form.RecordEditor;

/** A record form; the same as {@link RecordEditor}.
 */
public interface EditorUnit extends RecordEditor {
}
