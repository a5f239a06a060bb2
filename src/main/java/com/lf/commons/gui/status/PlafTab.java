/*
 * Shows the installed look and feels in a single-selection list, marks the current one and lets
 * the user switch to the one selected. It extends JPanel directly, not the table base. refresh
 * rebuilds the list from UIManager each time the panel is added to an ancestor and after a
 * successful apply. apply passes the chosen class name to the shared LookAndFeels manager; on
 * failure it only sets the label.
 */
package com.lf.commons.gui.status;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import com.lf.commons.core.CoreConfig;
import com.lf.commons.gui.pages.LookAndFeelPage;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.laf.LookAndFeels;

/**
 * Status tab with the look and feels installed; the one selected can be applied to all windows.<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "TITLE", text = "Look and Feel"),
	@TranslationEntry(key = "CURRENT", text = "Current look and feel: %name%"),
	@TranslationEntry(key = "APPLY", text = "Apply"),
	@TranslationEntry(key = "FAILED", text = "The look and feel cannot be applied: %reason%")
})
public class PlafTab extends JPanel {

	private static final long serialVersionUID = 1L;

	/** The page this tab stands for in <code>StatusDialog.selectPage</code> */
	public static final String PAGE = LookAndFeelPage.class.getName();

	private final DefaultListModel<UIManager.LookAndFeelInfo> model = new DefaultListModel<>();

	private final JList<UIManager.LookAndFeelInfo> list = new JList<>(model);

	private final JLabel currentLabel = new JLabel();

	/**
	 * Creates the tab.<br><br>
	 */
	public PlafTab() {
		super(new BorderLayout(6, 6));
		setName(t("TITLE"));
		// Stores PAGE under the client property "page", where code holding the tab can read it
		// back with getClientProperty.
		putClientProperty("page", PAGE);
		setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Builds a new opaque label for each cell showing the name and class name, and uses the
		// list's selection colours so the selected entry stays visible.
		list.setCellRenderer((l, value, index, selected, focus) -> {
			JLabel label = new JLabel(value.getName() + "  (" + value.getClassName() + ")");
			label.setOpaque(true);
			label.setBackground(selected ? l.getSelectionBackground() : l.getBackground());
			label.setForeground(selected ? l.getSelectionForeground() : l.getForeground());
			return label;
		});
		JButton apply = new JButton(t("APPLY"));
		apply.addActionListener(e -> apply());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(apply);
		add(currentLabel, BorderLayout.NORTH);
		add(new JScrollPane(list), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		// Reading the list again on each addition picks up a look and feel changed elsewhere since
		// the tab was last shown.
		addAncestorListener(new AncestorListener() {
			@Override
			public void ancestorAdded(AncestorEvent event) {
				refresh();
			}

			@Override
			public void ancestorRemoved(AncestorEvent event) {
			}

			@Override
			public void ancestorMoved(AncestorEvent event) {
			}
		});
		refresh();
	}

	private static String t(String key) {
		return CoreConfig.getLocalizedText(PlafTab.class, key);
	}

	private void refresh() {
		// Clearing first stops the entries from doubling on every refresh. If no installed entry
		// has the current class name, nothing is selected afterwards.
		model.clear();
		String current = UIManager.getLookAndFeel().getClass().getName();
		currentLabel.setText(t("CURRENT").replace("%name%", UIManager.getLookAndFeel().getName()));
		for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
			model.addElement(info);
			if (info.getClassName().equals(current)) {
				list.setSelectedIndex(model.size() - 1);
			}
		}
	}

	private void apply() {
		UIManager.LookAndFeelInfo info = list.getSelectedValue();
		// With nothing selected, for example after a refresh that found no match, the button does
		// nothing.
		if (info == null) {
			return;
		}
		// the manager tells its listeners (the program keeps the look and feel in its preferences)
		if (!LookAndFeels.getManager().apply(info.getClassName(), null)) {
			// The list is not refreshed on failure, so the selection stays on the entry that
			// failed, and the label shows its class name as the reason.
			currentLabel.setText(t("FAILED").replace("%reason%", info.getClassName()));
			return;
		}
		refresh();
	}
}
