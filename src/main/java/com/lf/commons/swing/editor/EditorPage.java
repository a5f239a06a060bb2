package com.lf.commons.swing.editor;

import com.lf.commons.gui.form.RecordEditor;

/** A record form; the same as {@link RecordEditor}.
 */
public interface EditorPage extends RecordEditor {
}
