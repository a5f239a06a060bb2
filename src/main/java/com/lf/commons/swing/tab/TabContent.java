package com.lf.commons.swing.tab;

import java.awt.Component;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import com.lf.commons.swing.StatusBar;
import com.lf.commons.util.ValueMap;

/**
 * The content of a form tab: it is activated with parameters, loads and saves its record, and tells its
 * title, icon and state.
 */
public interface TabContent {

	/** Returns the title of the tab. */
	String getTitle();

	/** Returns the icon of the tab, or null. */
	ImageIcon getIcon();

	/** Sets the status bar showing the progress of the content's work. */
	void setProgressMonitor(StatusBar monitor);

	/** Gives the content one of the dialog's buttons. */
	void setButton(int buttonId, JButton button);

	/** Enables or disables the content. */
	void setEnabled(boolean enabled);

	/** Marks the rows of a key as in use; returns their number. */
	int filterRows(String key);

	/** Clears the rows marked for a key. */
	void releaseRows(String key);

	/** Returns the content's state to print (titles and fields). */
	ValueMap getUnitState();

	/** Activates the content for the parameters in a mode; returns the component to focus, or null. */
	Component activate(Object params, int mode);

	/** Loads the record of the parameters. */
	void load(Object params, Properties watermark);

	/** Fills the fields from the parameters; true if done. */
	boolean fillFields(Object params);

	/** Selects the device of the parameters; true if done. */
	boolean selectDevice(Object params);

	/** Selects the tab of the parameters. */
	void selectTab(Object params);

	/** Returns true if the content may be left (nothing unsaved). */
	boolean canUnload(Object params);

	/** Saves the record; true if done. */
	boolean save(Object params, Properties watermark);

	/** Lets the content go. */
	void release(Object params);

	/** Clears the fields. */
	void clearFields(Object params);
}
