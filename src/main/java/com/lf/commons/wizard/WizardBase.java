package com.lf.commons.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import com.lf.commons.config.Config;
import com.lf.commons.swing.StatusBar;
import com.lf.commons.unit.ConfigurableUnit;

/** The wizard frame shared by the wizards: a side list of the steps, a header, the current page, a status
 * bar and Back, Next, Finish and Cancel. Finish ends with result 1, Cancel (or closing) with 0.
 */
abstract class WizardBase extends JDialog implements ConfigurableUnit {

    private static final long serialVersionUID = 1L;

    /** The pages added to the wizard. */
    protected final List<ParentUnit> pages = new ArrayList<>();
    /** The pages before the current one. */
    protected final Deque<ParentUnit> history = new ArrayDeque<>();
    /** The pages shown since the wizard was opened. */
    protected final Set<ParentUnit> visited = new LinkedHashSet<>();
    /** The current page. */
    protected ParentUnit current;
    /** The result code: 1 finished, 0 cancelled. */
    protected int resultCode;

    /** The Back button. */
    protected final JButton backButton = new JButton("< Back");
    /** The Next button. */
    protected final JButton nextButton = new JButton("Next >");
    /** The Finish button. */
    protected final JButton finishButton = new JButton("Finish");
    /** The Cancel button. */
    protected final JButton cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
    /** The status bar. */
    protected final StatusBar statusBar = new StatusBar();
    /** The side list of steps. */
    protected final JPanel sidePanel = new JPanel();
    /** The panel holding the page. */
    protected final JPanel pagePanel = new JPanel(new BorderLayout());
    /** The header title. */
    protected final JLabel titleLabel = new JLabel();
    /** The header text. */
    protected final JLabel overviewLabel = new JLabel();
    /** The center panel (gets the margin). */
    protected final JPanel centerPanel = new JPanel(new BorderLayout(0, 8));

    /** Creates the wizard frame.
     * @param owner the owner frame or null
     */
    WizardBase(Frame owner) {
        super(owner, true);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                end(0);
            }
        });
        sidePanel.setLayout(new BoxLayout(sidePanel, BoxLayout.Y_AXIS));
        sidePanel.setBackground(new Color(235, 240, 248));
        sidePanel.setOpaque(true);
        sidePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setSideWidth(170);

        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, titleLabel.getFont().getSize2D() + 2f));
        JPanel header = new JPanel(new BorderLayout(0, 4));
        header.add(titleLabel, BorderLayout.NORTH);
        header.add(overviewLabel, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
        buttons.add(backButton);
        buttons.add(nextButton);
        buttons.add(finishButton);
        buttons.add(cancelButton);
        backButton.addActionListener(e -> back());
        nextButton.addActionListener(e -> next());
        finishButton.addActionListener(e -> finish());
        cancelButton.addActionListener(e -> end(0));

        centerPanel.add(header, BorderLayout.NORTH);
        centerPanel.add(pagePanel, BorderLayout.CENTER);
        centerPanel.add(buttons, BorderLayout.SOUTH);
        setMargin(10);

        statusBar.setShowSeparators(false);
        JPanel root = new JPanel(new BorderLayout());
        root.add(sidePanel, BorderLayout.WEST);
        root.add(centerPanel, BorderLayout.CENTER);
        root.add(statusBar, BorderLayout.SOUTH);
        setContentPane(root);
    }

    /** Adds a page (the first page added is shown first).
     * @param page the page
     */
    public void addPage(ParentUnit page) {
        pages.add(page);
    }

    /** Returns the first page.
     * @return the page or null
     */
    public ParentUnit getFirstPage() {
        return pages.isEmpty() ? null : pages.get(0);
    }

    /** Returns the page shown after the given one.
     * @param page the page
     * @return the next page or null
     */
    protected ParentUnit nextOf(ParentUnit page) {
        ParentUnit[] children = page.getChildUnits();
        if (children != null && children.length > 0 && children[0] != null) {
            return children[0];
        }
        int i = pages.indexOf(page);
        return i >= 0 && i + 1 < pages.size() ? pages.get(i + 1) : null;
    }

    /** Called before a page is shown (the device wizard gives pages their wizard here).
     * @param page the page
     */
    protected void preparePage(ParentUnit page) {
    }

    /** Shows a page.
     * @param page the page
     */
    protected void show(ParentUnit page) {
        current = page;
        visited.add(page);
        preparePage(page);
        pagePanel.removeAll();
        pagePanel.add(page.asComponent(), BorderLayout.CENTER);
        titleLabel.setText(page.getTitle());
        titleLabel.setIcon(page.getIcon());
        String overview = page.getOverviewText();
        overviewLabel.setText(overview == null ? null : "<html>" + overview + "</html>");
        overviewLabel.setVisible(overview != null && !overview.isEmpty());
        boolean hasNext = nextOf(page) != null;
        backButton.setEnabled(!history.isEmpty());
        nextButton.setEnabled(hasNext);
        finishButton.setEnabled(!hasNext);
        getRootPane().setDefaultButton(hasNext ? nextButton : finishButton);
        statusBar.setMessage((String) null);
        updateSideList();
        pagePanel.revalidate();
        pagePanel.repaint();
        page.onEnter();
    }

    private void updateSideList() {
        sidePanel.removeAll();
        List<ParentUnit> steps = new ArrayList<>(history);
        java.util.Collections.reverse(steps);
        for (ParentUnit p = current; p != null && !steps.contains(p); p = nextOf(p)) {
            steps.add(p);
        }
        int n = 1;
        for (ParentUnit p : steps) {
            JLabel label = new JLabel(n++ + ". " + p.getTitle());
            label.setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 0));
            if (p == current) {
                label.setFont(label.getFont().deriveFont(Font.BOLD));
            }
            sidePanel.add(label);
        }
        sidePanel.add(Box.createVerticalGlue());
        sidePanel.revalidate();
        sidePanel.repaint();
    }

    /** Goes to the next page. */
    protected void next() {
        ParentUnit next = current == null ? null : nextOf(current);
        if (next != null) {
            history.push(current);
            show(next);
        }
    }

    /** Goes back to the previous page. */
    protected void back() {
        if (!history.isEmpty()) {
            show(history.pop());
        }
    }

    /** Finishes the wizard (result 1); subclasses do their work first and may refuse by returning false.
     * @return true if the wizard may close
     */
    protected boolean onFinish() {
        return true;
    }

    private void finish() {
        if (onFinish()) {
            end(1);
        }
    }

    /** Closes the wizard with a result.
     * @param code the result code
     */
    protected void end(int code) {
        resultCode = code;
        setVisible(false);
        for (ParentUnit p : visited) {
            p.onClose();
        }
        visited.clear();
    }

    /** Goes back to the first page. */
    public void reset() {
        history.clear();
        current = null;
    }

    /** Shows the wizard and waits until it closes.
     * @return 1 finished, 0 cancelled
     */
    public int showDialog() {
        resultCode = 0;
        if (current == null && getFirstPage() != null) {
            history.clear();
            show(getFirstPage());
        } else if (current != null) {
            show(current);
        }
        setVisible(true);
        return resultCode;
    }

    /** Enables or disables Next.
     * @param enabled the state
     */
    public void setNextEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
        if (enabled) {
            getRootPane().setDefaultButton(nextButton);
        }
    }

    /** Enables or disables Finish.
     * @param enabled the state
     */
    public void setFinishEnabled(boolean enabled) {
        finishButton.setEnabled(enabled);
        if (enabled) {
            getRootPane().setDefaultButton(finishButton);
        }
    }

    /** Returns the Next button.
     * @return the button
     */
    public JButton getNextButton() {
        return nextButton;
    }

    /** Returns the Finish button.
     * @return the button
     */
    public JButton getFinishButton() {
        return finishButton;
    }

    /** Returns the status bar.
     * @return the status bar
     */
    public StatusBar getStatusBar() {
        return statusBar;
    }

    /** Sets the width of the side list.
     * @param width the width in pixels
     */
    public void setSideWidth(int width) {
        sidePanel.setPreferredSize(new Dimension(width, 10));
        sidePanel.revalidate();
    }

    /** Sets the space around the page.
     * @param margin the margin in pixels
     */
    public void setMargin(int margin) {
        centerPanel.setBorder(BorderFactory.createEmptyBorder(margin, margin, margin, margin));
    }

    /** Sets the help id (kept as root pane client property "helpId").
     * @param helpId the id
     */
    public void setHelpId(String helpId) {
        getRootPane().putClientProperty("helpId", helpId);
    }

    /** Lets a key (e.g. 27, Escape) cancel the wizard.
     * @param keyCode the key code
     */
    public void setCloseKey(int keyCode) {
        String name = "Wizard.close." + keyCode;
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(keyCode, 0), name);
        getRootPane().getActionMap().put(name, new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                end(0);
            }
        });
    }

    /** Restores the wizard bounds stored under the unit name.
     * @param unitName the unit name
     * @param config the configuration
     */
    @Override
    public void configureUnit(String unitName, Config config) {
        if (config == null) {
            return;
        }
        int w = config.getInt(unitName + ".width", -1);
        int h = config.getInt(unitName + ".height", -1);
        if (w > 100 && h > 100) {
            setSize(w, h);
        }
        if (config.contains(unitName + ".x") && config.contains(unitName + ".y")) {
            setLocation(config.getInt(unitName + ".x", 0), config.getInt(unitName + ".y", 0));
        }
    }

    /** Stores the wizard bounds under the unit name.
     * @param unitName the unit name
     * @param config the configuration
     */
    @Override
    public void storeUnit(String unitName, Config config) {
        if (config == null) {
            return;
        }
        Rectangle b = getBounds();
        config.setInt(unitName + ".x", b.x);
        config.setInt(unitName + ".y", b.y);
        config.setInt(unitName + ".width", b.width);
        config.setInt(unitName + ".height", b.height);
    }
}
