package com.lf.commons.docking;

import java.awt.Component;

import javax.swing.ImageIcon;

import com.lf.commons.swing.TitleButtonHandler;

/**
 * A window that the {@link DockingManager} docks into one of its {@link DockContainer}s. It describes
 * itself (name, title, icon, size, position, state flags) and is told about what happens to it. Every method
 * has a default, so an implementation overrides only what it keeps.
 */
public interface Dockable extends UnitHolder {

	/** Returns the class name under which the window's state is stored. */
	default String getWindowClassName() {
		return getClass().getSimpleName();
	}

	/** Sets the class name under which the window's state is stored. */
	default void setWindowClassName(String windowClassName) {
	}

	/** Returns the title shown on the window's tab. */
	default String getDisplayName() {
		return getWindowClassName();
	}

	/** Returns the tool tip of the window's tab. */
	default String getTooltip() {
		return null;
	}

	/** Returns the icon of the window's tab, or null. */
	default ImageIcon getDeviceIcon() {
		return null;
	}

	/** Returns the component shown (by default the window itself). */
	default Component getSelf() {
		return (Component) this;
	}

	/** Returns the preferred width. */
	default int getWindowWidth() {
		return -1;
	}

	/** Sets the preferred width. */
	default void setWindowWidth(int windowWidth) {
	}

	/** Returns the preferred height. */
	default int getWindowHeight() {
		return -1;
	}

	/** Sets the preferred height. */
	default void setWindowHeight(int windowHeight) {
	}

	/** Returns the resize mode (0 = fixed, 1 = resizable). */
	default int getResizeMode() {
		return 1;
	}

	/** Sets the resize mode. */
	default void setResizeMode(int resizeMode) {
	}

	/** Returns true if the window hides when another one is selected. */
	default boolean isAutoHide() {
		return false;
	}

	/** Sets whether the window hides when another one is selected. */
	default void setAutoHide(boolean autoHide) {
	}

	/** Returns true if the window is pinned (cannot be moved). */
	default boolean isPinned() {
		return false;
	}

	/** Sets whether the window is pinned. */
	default void setPinned(boolean pinned) {
	}

	/** Returns true if the window is opened again at the next start. */
	default boolean isPersistent() {
		return false;
	}

	/** Sets whether the window is opened again at the next start. */
	default void setPersistent(boolean persistent) {
	}

	/** Returns true if the window cannot be closed. */
	default boolean isLocked() {
		return false;
	}

	/** Sets whether the window cannot be closed. */
	default void setLocked(boolean locked) {
	}

	/** Returns true if the window is hidden (docked but not shown). */
	default boolean isHidden() {
		return false;
	}

	/** Sets whether the window is hidden. */
	default void setHidden(boolean hidden) {
	}

	/** Returns true if the window is disabled. */
	default boolean isDisabled() {
		return false;
	}

	/** Sets whether the window is disabled. */
	default void setDisabled(boolean disabled) {
	}

	/** Returns the x position, or -1. */
	default int getPosX() {
		return -1;
	}

	/** Sets the x position. */
	default void setPosX(int posX) {
	}

	/** Returns the y position, or -1. */
	default int getPosY() {
		return -1;
	}

	/** Sets the y position. */
	default void setPosY(int posY) {
	}

	/** Returns the docked width, or -1. */
	default int getSizeX() {
		return -1;
	}

	/** Sets the docked width. */
	default void setSizeX(int sizeX) {
	}

	/** Returns the docked height, or -1. */
	default int getSizeY() {
		return -1;
	}

	/** Sets the docked height. */
	default void setSizeY(int sizeY) {
	}

	/** Returns the divider location inside the window, or -1. */
	default int getDividerLocation() {
		return -1;
	}

	/** Sets the divider location inside the window. */
	default void setDividerLocation(int dividerLocation) {
	}

	/** Called when the window has been put into a container at the given index. */
	default void setParentContainer(DockContainer container, int screenIndex) {
	}

	/** Returns the container holding the window, or null. */
	default DockContainer getParentContainer() {
		return null;
	}

	/** Called when the window has been taken out of its container. */
	default void onContainerRemoved(DockContainer container, int screenIndex) {
	}

	/** Called when the window has been closed by the user (its menu item should be cleared). */
	default void onDeviceDetached(int screenIndex) {
	}

	/** Called when the window has been docked. */
	default void onWindowDocked(int screenIndex) {
	}

	/** Called when the window has been undocked. */
	default void onWindowUndocked(int screenIndex) {
	}

	/** Called when the window has been shown (selected). */
	default void onWindowShown(int screenIndex) {
	}

	/** Called when the window has been maximized. */
	default void onWindowMaximized(int screenIndex) {
	}

	/** Called when the window has been restored. */
	default void onWindowRestored(int screenIndex) {
	}

	/** Called when the window has been closed. */
	default void onWindowClosed(int screenIndex) {
	}

	/** Called when the docking manager lets the window go for good. */
	default void onRelease() {
	}

	/** Returns the handler of the window's title buttons, or null. */
	default TitleButtonHandler getButtonHandler() {
		return this instanceof TitleButtonHandler ? (TitleButtonHandler) this : null;
	}

	/** Returns the index of the window in its container, or -1. */
	default int getScreenIndex() {
		DockContainer container = getParentContainer();
		return container != null ? container.indexOf(this) : -1;
	}
}
