package com.lf.commons.docking;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

import com.lf.commons.swing.TitleButton;
import com.lf.commons.swing.TitleButtonHandler;

/**
 * Holds units in docking areas: a centre area and areas on the left, bottom and right
 * (positions as in {@link SwingConstants}: LEFT = 2, BOTTOM = 3, RIGHT = 4, anything else is the centre).
 * Each area is a tabbed pane; side areas disappear while empty. A unit is a {@link Dockable}, any other
 * component (titled by its name), or any other object, which is only kept to be found.
 * Hidden units stay members of the container without a tab. All methods are to be called on the
 * event dispatch thread.
 */
public class DockContainer {

	/** One unit held by the container. */
	private static final class Entry {
		final Object unit;
		int position;
		boolean hidden;
		JComponent frame;
		TitleButton[] buttons;

		Entry(Object unit, int position) {
			this.unit = unit;
			this.position = position;
		}
	}

	private final List<Entry> entries = new CopyOnWriteArrayList<>();
	private Predicate<String> buttonFilter = command -> true;
	private final JTabbedPane centerTabs = createTabs("dockCenter");
	private final JTabbedPane leftTabs = createTabs("dockLeft");
	private final JTabbedPane bottomTabs = createTabs("dockBottom");
	private final JTabbedPane rightTabs = createTabs("dockRight");
	private final JSplitPane centerSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, centerTabs, bottomTabs);
	private final JSplitPane rightSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, centerSplit, rightTabs);
	private final JSplitPane leftSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, leftTabs, rightSplit);
	private final JSplitPane[] splits = {leftSplit, rightSplit, centerSplit};
	private final JTabbedPane[] areas = {leftTabs, rightTabs, bottomTabs};
	/** The divider locations (left, right, bottom) kept while an area is hidden; -1 for the default. */
	private final int[] dividers = {-1, -1, -1};

	/**
	 * Creates an empty container.
	 */
	public DockContainer() {
		centerSplit.setResizeWeight(1.0);
		rightSplit.setResizeWeight(1.0);
		leftSplit.setResizeWeight(0.0);
		// the default sizes: the left and bottom areas as set here, the right area as its windows prefer, the centre the rest
		centerTabs.setPreferredSize(new Dimension(0, 0));
		leftTabs.setPreferredSize(new Dimension(220, 0));
		bottomTabs.setPreferredSize(new Dimension(0, 150));
		for (JSplitPane split : new JSplitPane[] {centerSplit, rightSplit, leftSplit}) {
			split.setBorder(null);
			split.setOneTouchExpandable(true);
		}
		updateAreas();
	}

	private JTabbedPane createTabs(String name) {
		JTabbedPane tabs = new JTabbedPane();
		tabs.setName(name);
		tabs.setMinimumSize(new Dimension(0, 0)); // lets the dividers be dragged
		tabs.addChangeListener(e -> {
			Component selected = tabs.getSelectedComponent();
			for (Entry entry : entries) {
				if (entry.frame == selected && entry.unit instanceof Dockable) {
					((Dockable) entry.unit).onWindowShown(indexOf(entry.unit));
				}
			}
		});
		return tabs;
	}

	/**
	 * Returns the component showing all docking areas.
	 */
	public JComponent getDockingPanel() {
		return leftSplit;
	}

	/**
	 * Returns the tabbed pane of the centre area.
	 */
	public JTabbedPane getCenterArea() {
		return centerTabs;
	}

	private JTabbedPane area(int position) {
		switch (position) {
			case SwingConstants.LEFT:
				return leftTabs;
			case SwingConstants.BOTTOM:
				return bottomTabs;
			case SwingConstants.RIGHT:
				return rightTabs;
			default:
				return centerTabs;
		}
	}

	private Entry entry(Object unit) {
		for (Entry entry : entries) {
			if (entry.unit == unit) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Returns all units held, in the order they were added.
	 */
	public List<Object> getMembers() {
		List<Object> members = new ArrayList<>();
		for (Entry entry : entries) {
			members.add(entry.unit);
		}
		return members;
	}

	/**
	 * Puts a unit into the area at the position (moving it if it is held already) and shows it.
	 */
	public void dock(Object unit, int position) {
		if (unit == null) {
			return;
		}
		Entry entry = entry(unit);
		if (entry != null && entry.position != position) {
			removeTab(entry);
			entry.position = position;
		}
		if (entry == null) {
			entry = new Entry(unit, position);
			entries.add(entry);
			entry.frame = createFrame(entry);
			if (unit instanceof Dockable) {
				((Dockable) unit).setParentContainer(this, indexOf(unit));
			}
		}
		entry.hidden = false;
		if (unit instanceof Dockable) {
			((Dockable) unit).setHidden(false);
		}
		addTab(entry);
		select(entry);
		if (unit instanceof Dockable) {
			((Dockable) unit).onWindowDocked(indexOf(unit));
		}
	}

	/**
	 * Adds a unit without showing it (it is shown by {@link #show(Object)}).
	 */
	public void addHidden(Object unit, int position) {
		if (unit == null || entry(unit) != null) {
			return;
		}
		Entry entry = new Entry(unit, position);
		entry.hidden = true;
		entries.add(entry);
		entry.frame = createFrame(entry);
		if (unit instanceof Dockable) {
			((Dockable) unit).setParentContainer(this, indexOf(unit));
		}
	}

	private JComponent createFrame(Entry entry) {
		Component component = componentOf(entry.unit);
		if (component == null) {
			return null;
		}
		JPanel frame = new JPanel(new BorderLayout());
		frame.setName("dockFrame");
		if (entry.unit instanceof Dockable) {
			Dockable dockable = (Dockable) entry.unit;
			TitleButtonHandler handler = dockable.getButtonHandler();
			String[] names = handler != null ? handler.getButtonNames() : null;
			if (names != null && names.length > 0) {
				JPanel bar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 1, 0));
				bar.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				TitleButton[] buttons = new TitleButton[names.length];
				for (int i = 0; i < names.length; i++) {
					TitleButton button = new TitleButton(names[i]);
					button.addActionListener(e -> handler.onButtonClicked(button));
					buttons[i] = button;
					bar.add(button);
				}
				entry.buttons = buttons;
				handler.setButtons(buttons);
				filterButtons(buttons);
				frame.add(bar, BorderLayout.NORTH);
			}
			int width = dockable.getSizeX() > 0 ? dockable.getSizeX() : dockable.getWindowWidth();
			int height = dockable.getSizeY() > 0 ? dockable.getSizeY() : dockable.getWindowHeight();
			if (width > 0 && height > 0) {
				// a third wider than set: the sizes were laid out for narrower fonts (a charger's slot tiles need it)
				frame.setPreferredSize(new Dimension(width * 4 / 3, Math.min(height, 600)));
			}
		}
		frame.add(component, BorderLayout.CENTER);
		return frame;
	}

	private static Component componentOf(Object unit) {
		if (unit instanceof Dockable) {
			return ((Dockable) unit).getSelf();
		}
		return unit instanceof Component ? (Component) unit : null;
	}

	private static String titleOf(Object unit) {
		if (unit instanceof Dockable) {
			return ((Dockable) unit).getDisplayName();
		}
		String name = unit instanceof Component ? ((Component) unit).getName() : null;
		return name != null ? name : unit.getClass().getSimpleName();
	}

	private void addTab(Entry entry) {
		if (entry.frame == null || entry.hidden) {
			return;
		}
		JTabbedPane tabs = area(entry.position);
		if (tabs.indexOfComponent(entry.frame) < 0) {
			Icon icon = entry.unit instanceof Dockable ? ((Dockable) entry.unit).getDeviceIcon() : null;
			String tooltip = entry.unit instanceof Dockable ? ((Dockable) entry.unit).getTooltip() : null;
			tabs.addTab(titleOf(entry.unit), icon, entry.frame, tooltip);
		}
		updateAreas();
	}

	private void removeTab(Entry entry) {
		if (entry.frame != null) {
			JTabbedPane tabs = area(entry.position);
			int index = tabs.indexOfComponent(entry.frame);
			if (index >= 0) {
				tabs.removeTabAt(index);
			}
		}
		updateAreas();
	}

	private void select(Entry entry) {
		if (entry.frame != null) {
			JTabbedPane tabs = area(entry.position);
			if (tabs.indexOfComponent(entry.frame) >= 0) {
				tabs.setSelectedComponent(entry.frame);
			}
		}
	}

	private boolean areasInitialized = false;

	private void updateAreas() {
		boolean changed = !areasInitialized;
		areasInitialized = true;
		for (int i = 0; i < areas.length; i++) {
			boolean visible = areas[i].getTabCount() > 0;
			if (areas[i].isVisible() != visible) {
				// a divider keeps its place while its area is hidden
				if (!visible) {
					dividers[i] = splits[i].getDividerLocation();
				}
				areas[i].setVisible(visible);
				if (visible) {
					splits[i].setDividerLocation(dividers[i]);
				}
				changed = true;
			}
		}
		if (changed) {
			int size = javax.swing.UIManager.getInt("SplitPane.dividerSize");
			size = size > 0 ? size : 6;
			centerSplit.setDividerSize(bottomTabs.isVisible() ? size : 0);
			rightSplit.setDividerSize(rightTabs.isVisible() ? size : 0);
			leftSplit.setDividerSize(leftTabs.isVisible() ? size : 0);
			for (JSplitPane split : splits) {
				split.revalidate();
			}
		}
	}

	/**
	 * Shows a held unit (again) and selects it; an unknown unit is docked at the given position.
	 */
	public void show(Object unit, int position) {
		Entry entry = entry(unit);
		if (entry == null) {
			dock(unit, position);
			return;
		}
		entry.hidden = false;
		if (unit instanceof Dockable) {
			((Dockable) unit).setHidden(false);
		}
		addTab(entry);
		select(entry);
	}

	/**
	 * Hides a held window: its tab goes, it stays held ({@link Dockable#onDeviceDetached(int)} and
	 * {@link Dockable#onWindowClosed(int)} are called).
	 */
	public void hide(Dockable dockable) {
		Entry entry = entry(dockable);
		if (entry == null) {
			return;
		}
		int index = indexOf(dockable);
		entry.hidden = true;
		dockable.setHidden(true);
		removeTab(entry);
		dockable.onDeviceDetached(index);
		dockable.onWindowClosed(index);
	}

	/**
	 * Same as {@link #hide(Dockable)}.
	 */
	public void hideWindow(Dockable dockable) {
		hide(dockable);
	}

	/**
	 * Takes a unit out of the container for good.
	 *
	 * @return true if it was held
	 */
	public boolean remove(Object unit) {
		Entry entry = entry(unit);
		if (entry == null) {
			return false;
		}
		int index = indexOf(unit);
		removeTab(entry);
		entries.remove(entry);
		if (unit instanceof Dockable) {
			Dockable dockable = (Dockable) unit;
			TitleButtonHandler handler = dockable.getButtonHandler();
			if (handler != null && entry.buttons != null) {
				handler.clearButtons();
			}
			dockable.onWindowClosed(index);
			dockable.onContainerRemoved(this, index);
		}
		return true;
	}

	/**
	 * Returns true if the unit is held.
	 */
	public boolean contains(Object unit) {
		return entry(unit) != null;
	}

	/**
	 * Returns true if the unit is held and shown.
	 */
	public boolean isShown(Object unit) {
		Entry entry = entry(unit);
		return entry != null && !entry.hidden;
	}

	/**
	 * Returns the index of a held unit, or -1.
	 */
	public int indexOf(Object unit) {
		int index = 0;
		for (Entry entry : entries) {
			if (entry.unit == unit) {
				return index;
			}
			index++;
		}
		return -1;
	}

	/**
	 * Updates the tab (title, tool tip, icon) of a held window.
	 *
	 * @return true if the window is held by this container
	 */
	public boolean refresh(Dockable dockable) {
		Entry entry = entry(dockable);
		if (entry == null) {
			return false;
		}
		if (entry.frame != null) {
			JTabbedPane tabs = area(entry.position);
			int index = tabs.indexOfComponent(entry.frame);
			if (index >= 0) {
				tabs.setTitleAt(index, titleOf(dockable));
				tabs.setToolTipTextAt(index, dockable.getTooltip());
				tabs.setIconAt(index, dockable.getDeviceIcon());
			}
		}
		return true;
	}

	/**
	 * Returns the held windows of a class.
	 */
	public Dockable[] getDockables(Class<?> type) {
		List<Dockable> found = new ArrayList<>();
		for (Entry entry : entries) {
			if (type.isInstance(entry.unit) && entry.unit instanceof Dockable) {
				found.add((Dockable) entry.unit);
			}
		}
		return found.toArray(new Dockable[0]);
	}

	/**
	 * Same as {@link #getDockables(Class)}.
	 */
	public Dockable[] getWindows(Class<?> type) {
		return getDockables(type);
	}

	/**
	 * Same as {@link #refresh(Dockable)}.
	 */
	public boolean updateWindow(Dockable dockable) {
		return refresh(dockable);
	}

	/**
	 * Returns the unit whose tab is selected in the area that holds the focus, or in the centre area.
	 */
	public Object getSelectedUnit(boolean sideOnly) {
		// the permanent focus: an open menu takes the focus only for a while
		Component focus = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		if (focus instanceof JTabbedPane && ((JTabbedPane) focus).getSelectedComponent() != null) {
			focus = ((JTabbedPane) focus).getSelectedComponent(); // a focused tab: its window
		}
		for (Entry entry : entries) {
			if (entry.frame != null && !entry.hidden && focus != null
					&& javax.swing.SwingUtilities.isDescendingFrom(focus, entry.frame)
					&& (!sideOnly || area(entry.position) != centerTabs)) {
				return entry.unit;
			}
		}
		return null;
	}

	private void filterButtons(TitleButton[] buttons) {
		for (TitleButton button : buttons) {
			if (!buttonFilter.test(button.getCommand())) {
				button.setVisible(false);
			}
		}
	}

	/**
	 * Hides the title buttons whose command the filter rejects, now and in windows docked later.
	 */
	protected void setButtonFilter(Predicate<String> filter) {
		this.buttonFilter = filter;
		for (Entry entry : entries) {
			if (entry.buttons != null) {
				filterButtons(entry.buttons);
			}
		}
	}

	/**
	 * Sets where the tabs of all areas are placed (a {@link JTabbedPane} placement).
	 */
	public void setTabPlacement(int placement) {
		if (placement != SwingConstants.TOP && placement != SwingConstants.LEFT
				&& placement != SwingConstants.BOTTOM && placement != SwingConstants.RIGHT) {
			return;
		}
		for (JTabbedPane tabs : new JTabbedPane[] {centerTabs, leftTabs, bottomTabs, rightTabs}) {
			tabs.setTabPlacement(placement);
		}
	}

	/**
	 * Returns the divider locations of the areas (left, right, bottom).
	 */
	protected int[] getDividerLocations() {
		int[] locations = new int[splits.length];
		for (int i = 0; i < splits.length; i++) {
			locations[i] = areas[i].isVisible() ? splits[i].getDividerLocation() : dividers[i];
		}
		return locations;
	}

	/**
	 * Sets the divider locations of the areas (left, right, bottom); a negative value restores the default
	 * location. The location of a hidden area is kept until it is shown.
	 */
	public void setDividerLocations(int[] locations) {
		for (int i = 0; i < splits.length && i < locations.length; i++) {
			dividers[i] = locations[i];
			if (areas[i].isVisible()) {
				splits[i].setDividerLocation(locations[i]);
			}
		}
	}
}
