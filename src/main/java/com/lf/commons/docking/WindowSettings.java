package com.lf.commons.docking;

import java.net.URL;

import com.lf.commons.swing.TitleButton;

/**
 * The settings of a docked window, kept by the window itself (a plain holder of public fields).
 * Sizes and positions of -1 mean "not set".
 */
public class WindowSettings {

	/** The name the window's state is stored under. */
	public String windowClassName;
	/** Same as windowClassName. */
	public String windowName;
	/** Same as windowClassName. */
	public String name;
	/** The title shown on the window's tab. */
	public String displayName;
	/** Same as displayName. */
	public String title;
	/** The tool tip of the window's tab. */
	public String tooltip;
	/** The location of the window's icon. */
	public URL icon;

	/** The preferred width. */
	public int width = -1;
	/** The preferred height. */
	public int height = -1;
	/** Same as width. */
	public int windowWidth = -1;
	/** Same as height. */
	public int windowHeight = -1;
	/** The docked width. */
	public int sizeX = -1;
	/** The docked height. */
	public int sizeY = -1;
	/** The x position. */
	public int posX = -1;
	/** The y position. */
	public int posY = -1;
	/** Same as posX. */
	public int x = -1;
	/** Same as posY. */
	public int y = -1;
	/** The left edge. */
	public int left = -1;
	/** The top edge. */
	public int top = -1;
	/** The right edge. */
	public int right = -1;
	/** The bottom edge. */
	public int bottom = -1;
	/** The stacking order. */
	public int zOrder = -1;
	/** The divider location inside the window. */
	public int dividerLocation = -1;
	/** The number of columns of the window's layout. */
	public int columns = 1;
	/** The resize mode (0 = fixed, 1 = resizable). */
	public int resizeMode = 1;
	/** The state of the window (a java.awt.Frame state). */
	public int windowState;

	/** True if the window hides when another one is selected. */
	public boolean autoHide;
	/** True if the window is pinned. */
	public boolean pinned;
	/** True if the window is opened again at the next start. */
	public boolean persistent;
	/** True if the window cannot be closed. */
	public boolean locked;
	/** True if the window is hidden. */
	public boolean hidden;
	/** True if the window is disabled. */
	public boolean disabled;
	/** True if the window can be resized. */
	public boolean resizable = true;
	/** True if the window can be closed. */
	public boolean closable = true;
	/** True if the window can be minimized. */
	public boolean minimizable = true;
	/** True if the window can be maximized. */
	public boolean maximizable = true;
	/** True if the window can be iconified. */
	public boolean iconifiable;
	/** True if the window has no decoration. */
	public boolean undecorated;
	/** True if the window can collapse. */
	public boolean collapsible;
	/** True if the window can be docked. */
	public boolean dockable = true;
	/** True if the window floats. */
	public boolean floating;
	/** True if the window is listed in the menu. */
	public boolean showInMenu = true;

	/** The container holding the window. */
	public DockContainer container;
	/** Same as container. */
	public DockContainer host;

	/** The commands of the title buttons. */
	public String[] buttonNames;
	/** Same as buttonNames. */
	public String[] menuItems;
	/** Same as buttonNames. */
	public String[] actionNames;
	/** The title buttons. */
	public TitleButton[] buttons;
	/** The actions of the title bar. */
	public Object[] actions;

	/**
	 * Creates settings with nothing set.
	 */
	public WindowSettings() {
	}
}
