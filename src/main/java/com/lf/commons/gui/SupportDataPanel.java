package com.lf.commons.gui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

import com.lf.commons.core.CoreConfig;
import com.lf.commons.i18n.TranslationEntry;
import com.lf.commons.i18n.TranslationTexts;
import com.lf.commons.io.DataSource;
import com.lf.commons.io.ds.ImageDataSource;

/**
 * The data of a support report by kind (messages, files, licence, logs, status, images): each
 * item can be left out (uncheck it) and looked at in the preview beside the lists.<br><br>
 */
@TranslationTexts({
	@TranslationEntry(key = "MESSAGES", text = "Messages"),
	@TranslationEntry(key = "FILES", text = "Files"),
	@TranslationEntry(key = "LICENSE", text = "Licence"),
	@TranslationEntry(key = "LOGS", text = "Logs"),
	@TranslationEntry(key = "STATUS", text = "Status"),
	@TranslationEntry(key = "IMAGES", text = "Screen Shots")
})
public class SupportDataPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** The kinds of report data, in tab order */
	static final String[] KINDS = {"MESSAGES", "FILES", "LICENSE", "LOGS", "STATUS", "IMAGES"};

	/** One item of report data and whether it is included */
	private static final class Item {

		final DataSource source;

		boolean included = true;

		Item(DataSource source) {
			this.source = source;
		}
	}

	private final Map<String, DefaultListModel<Item>> models = new LinkedHashMap<>();

	private final JTextArea textPreview = new JTextArea();

	private final JLabel imagePreview = new JLabel();

	private final CardLayout previewCards = new CardLayout();

	private final JPanel preview = new JPanel(previewCards);

	/**
	 * Creates the panel with empty lists.<br><br>
	 */
	public SupportDataPanel() {
		super(new BorderLayout());
		JTabbedPane tabs = new JTabbedPane();
		for (String kind : KINDS) {
			DefaultListModel<Item> model = new DefaultListModel<>();
			models.put(kind, model);
			JList<Item> list = new JList<>(model);
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			list.setCellRenderer((l, item, index, selected, focus) -> {
				JCheckBox box = new JCheckBox(item.source.getTitle(), item.included);
				box.setOpaque(true);
				box.setBackground(selected ? l.getSelectionBackground() : l.getBackground());
				box.setForeground(selected ? l.getSelectionForeground() : l.getForeground());
				return box;
			});
			list.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					int index = list.locationToIndex(e.getPoint());
					if (index >= 0 && e.getX() < 20) {
						Item item = model.get(index);
						item.included = !item.included;
						list.repaint();
					}
				}
			});
			list.addListSelectionListener(e -> {
				if (!e.getValueIsAdjusting() && list.getSelectedValue() != null) {
					showPreview(list.getSelectedValue().source);
				}
			});
			tabs.addTab(CoreConfig.getLocalizedText(SupportDataPanel.class, kind), new JScrollPane(list));
		}
		textPreview.setEditable(false);
		preview.add(new JScrollPane(textPreview), "text");
		preview.add(new JScrollPane(imagePreview), "image");
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tabs, preview);
		split.setDividerLocation(260);
		add(split, BorderLayout.CENTER);
	}

	private void showPreview(DataSource source) {
		try {
			if (source instanceof ImageDataSource) {
				imagePreview.setIcon(new ImageIcon(ImageIO.read(new ByteArrayInputStream(source.getData()))));
				previewCards.show(preview, "image");
				return;
			}
			String text = source.getText();
			textPreview.setText((text.length() > 200000) ? text.substring(0, 200000) + "\n..." : text);
		}
		catch (IOException | RuntimeException ex) {
			textPreview.setText(String.valueOf(ex));
		}
		textPreview.setCaretPosition(0);
		previewCards.show(preview, "text");
	}

	/**
	 * Adds an item of report data.<br><br>
	 *
	 * @param kind one of {@link #KINDS}
	 * @param source the data
	 */
	void addSource(String kind, DataSource source) {
		if (source != null) {
			models.get(kind).addElement(new Item(source));
		}
	}

	/**
	 * The items of a kind that are included.<br><br>
	 *
	 * @param kind one of {@link #KINDS}
	 * @return the data sources
	 */
	List<DataSource> getIncluded(String kind) {
		List<DataSource> included = new ArrayList<>();
		DefaultListModel<Item> model = models.get(kind);
		for (int i = 0; i < model.size(); i++) {
			if (model.get(i).included) {
				included.add(model.get(i).source);
			}
		}
		return included;
	}

	/**
	 * Adds the licence information of a licence report to the licence items.<br><br>
	 *
	 * @param report the licence report, null for none
	 */
	public void setLicenseReport(LicenseReport report) {
		if (report != null) {
			for (DataSource source : report.getLicenseSources()) {
				addSource("LICENSE", source);
			}
		}
	}
}
