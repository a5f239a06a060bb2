package com.lf.commons.gui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import com.lf.commons.config.Config;
import com.lf.commons.core.CoreConfig;
import com.lf.commons.gui.options.OptionsPage;
import com.lf.commons.gui.settings.SettingsPage;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRef;

/**
 * The options dialog: a tree of options pages on the left, the selected page on the right, and
 * OK/Cancel. Options pages show the stored values when the dialog opens and store the edited
 * values on OK; Cancel leaves the stored values as they were. Other pages that are configurable units
 * (keyed by their page ID) are handled alike through the preferences config the dialog is registered with.<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "TITLE", text = "Options"),
	@TranslationEntry(key = "OK", text = "OK"),
	@TranslationEntry(key = "CANCEL", text = "Cancel"),
	@TranslationEntry(key = "HELP", text = "Help")
})
public class OptionsDialog extends JDialog implements ConfigurableUnit {

	private static final long serialVersionUID = 1L;

	/** Result of {@link #getResult()} after OK */
	public static final int RESULT_OK = 1;

	/** Result of {@link #getResult()} after Cancel or closing */
	public static final int RESULT_CANCEL = 0;

	private static final class Page {

		final String title;

		final Object page;

		final DefaultMutableTreeNode node;

		Page(String title, Object page) {
			this.title = title;
			this.page = page;
			this.node = new DefaultMutableTreeNode(this);
		}

		@Override
		public String toString() {
			return title;
		}
	}

	private final Map<String, Page> pages = new LinkedHashMap<>();

	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();

	private final DefaultTreeModel treeModel = new DefaultTreeModel(root);

	private final JTree tree = new JTree(treeModel);

	private final CardLayout cards = new CardLayout();

	private final JPanel cardPanel = new JPanel(cards);

	private final UnitRef unitRef;

	private int result = RESULT_CANCEL;

	private String helpId;

	private Page current;

	private Config config;

	/**
	 * Design-time constructor of subclasses.<br><br>
	 */
	protected OptionsDialog() {
		this((Window) null, null);
	}

	/**
	 * @param owner the owner frame
	 * @param unitRef the unit whose options are edited (the application preferences)
	 */
	public OptionsDialog(Frame owner, UnitRef unitRef) {
		this((Window) owner, unitRef);
	}

	/**
	 * @param owner the owner dialog
	 * @param unitRef the unit whose options are edited (the application preferences)
	 */
	public OptionsDialog(Dialog owner, UnitRef unitRef) {
		this((Window) owner, unitRef);
	}

	private OptionsDialog(Window owner, UnitRef unitRef) {
		super(owner, text("TITLE"), ModalityType.APPLICATION_MODAL);
		this.unitRef = unitRef;
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addTreeSelectionListener(e -> {
			TreePath path = e.getNewLeadSelectionPath();
			if (path != null) {
				Object user = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
				if (user instanceof Page) {
					show((Page) user);
				}
			}
		});
		JButton ok = new JButton(text("OK"));
		ok.addActionListener(e -> close(RESULT_OK));
		JButton cancel = new JButton(text("CANCEL"));
		cancel.addActionListener(e -> close(RESULT_CANCEL));
		JButton help = new JButton(text("HELP"));
		help.addActionListener(e -> DialogKeys.showHelp(helpId));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(help);
		buttons.add(ok);
		buttons.add(cancel);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), new JScrollPane(cardPanel));
		split.setDividerLocation(200);
		JPanel content = new JPanel(new BorderLayout(6, 6));
		content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		content.add(split, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		getRootPane().setDefaultButton(ok);
	}

	private static String text(String key) {
		return CoreConfig.getLocalizedText(OptionsDialog.class, key);
	}

	/** @return the unit whose options are edited */
	protected UnitRef getUnitRef() {
		return unitRef;
	}

	/**
	 * Adds a page below a parent page (or at the top).<br><br>
	 *
	 * @param id the ID of the page (e.g. its unit name "OptionsGUI")
	 * @param page the page: a component or a {@link SettingsPage}
	 * @param parentId the ID of the parent page, null for a top-level page
	 */
	public void addPage(String id, Object page, String parentId) {
		if (page == null || pages.containsKey(id)) {
			return;
		}
		Component component = (page instanceof SettingsPage) ? ((SettingsPage) page).getPanel() : (Component) page;
		// the tree names a settings page by its overview text (its short name; the title is a sentence)
		String title = (page instanceof SettingsPage) ? ((SettingsPage) page).getOverviewText() : component.getName();
		Page p = new Page((title != null) ? title : id, page);
		pages.put(id, p);
		cardPanel.add(component, id);
		Page parent = (parentId != null) ? pages.get(parentId) : null;
		DefaultMutableTreeNode parentNode = (parent != null) ? parent.node : root;
		treeModel.insertNodeInto(p.node, parentNode, parentNode.getChildCount());
		tree.expandPath(new TreePath(parentNode.getPath()));
		if (current == null) {
			tree.setSelectionPath(new TreePath(p.node.getPath()));
		}
	}

	private void show(Page page) {
		if (current != null && current.page instanceof SettingsPage) {
			((SettingsPage) current.page).onDeactivate();
		}
		current = page;
		boolean built = false;
		if (page.page instanceof SettingsPage) {
			SettingsPage sp = (SettingsPage) page.page;
			if (!sp.isInitialized()) {
				sp.onShown();
				built = true;
			}
			sp.onActivate();
		}
		for (Map.Entry<String, Page> e : pages.entrySet()) {
			if (e.getValue() == page) {
				cards.show(cardPanel, e.getKey());
				if (built) {
					// a page that built its controls just now shows the stored values, and keeps what it shows
					// (the default of a value never stored) as stored, for Cancel to return to
					unit(e.getKey(), page, false);
					unit(e.getKey(), page, true);
				}
			}
		}
	}

	/** Shows the stored values in a page that is a unit of its own (not an options page), or stores them. */
	private void unit(String id, Page page, boolean store) {
		if (config != null && page.page instanceof ConfigurableUnit && !(page.page instanceof OptionsPage)) {
			if (store) {
				((ConfigurableUnit) page.page).storeUnit(id, config);
			} else {
				((ConfigurableUnit) page.page).configureUnit(id, config);
			}
		}
	}

	/** Keeps the preferences config (the dialog is registered in it) for the pages that are units of their own. */
	@Override
	public void configureUnit(String unitName, Config config) {
		this.config = config;
	}

	private void close(int result) {
		this.result = result;
		for (Map.Entry<String, Page> e : pages.entrySet()) {
			if (result == RESULT_OK && e.getValue().page instanceof OptionsPage) {
				((OptionsPage) e.getValue().page).commit();
			}
			unit(e.getKey(), e.getValue(), result == RESULT_OK); // Cancel shows the stored values again
		}
		setVisible(false);
	}

	/**
	 * Shows the dialog modally with the stored values; returns when it is closed.<br><br>
	 */
	public void showDialog() {
		result = RESULT_CANCEL;
		for (Map.Entry<String, Page> e : pages.entrySet()) {
			if (e.getValue().page instanceof OptionsPage) {
				((OptionsPage) e.getValue().page).reload();
			}
			unit(e.getKey(), e.getValue(), false);
		}
		setVisible(true);
	}

	/** @return {@link #RESULT_OK} if the dialog was closed with OK, else {@link #RESULT_CANCEL} */
	public int getResult() {
		return result;
	}

	/**
	 * Sets the key that closes the dialog like Cancel (e.g. 27 for Escape).<br><br>
	 *
	 * @param keyCode the key code
	 */
	public void setCloseKey(int keyCode) {
		DialogKeys.setCloseKey(getRootPane(), keyCode, () -> close(RESULT_CANCEL));
	}

	/**
	 * Sets the help page shown by the Help button and F1.<br><br>
	 *
	 * @param helpId the help ID
	 */
	public void setHelpId(String helpId) {
		this.helpId = helpId;
		DialogKeys.setHelpId(getRootPane(), helpId);
	}
}
