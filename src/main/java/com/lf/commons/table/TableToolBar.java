package com.lf.commons.table;

import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;

/** The tool bar of a {@link TablePanel}: its actions, followed by the page
 * navigation (first, previous, next, last page) and the "from - to / total" label.
 * A page change is reported to the table panel, which reloads itself or
 * passes an action event (source: this tool bar, command "Navigate") to the listeners.
 */
public class TableToolBar extends ActionToolBar {
    private static final long serialVersionUID = 1L;

    /** The command of a page change event. */
    public static final String NAVIGATE = "Navigate";

    protected final JButton firstButton = navButton("|<", "First page");
    protected final JButton previousButton = navButton("<", "Previous page");
    protected final JButton nextButton = navButton(">", "Next page");
    protected final JButton lastButton = navButton(">|", "Last page");
    protected final JLabel pageLabel = new JLabel(" ");

    /** Rows per page, -1 for all rows on one page. */
    protected int pageSize = 25;

    /** Offset (0-based) of the first row of the current page. */
    protected int offset = 0;

    /** Total number of rows, and the number of rows on the current page. */
    protected int totalCount = 0;
    protected int pageCount = 0;

    /** Called on a page change (set by the table panel). */
    protected Runnable pageHandler;

    /** Creates the tool bar with the page navigation. */
    public TableToolBar() {
        add(Box.createHorizontalGlue());
        add(firstButton);
        add(previousButton);
        add(pageLabel);
        add(nextButton);
        add(lastButton);
        firstButton.addActionListener(e -> gotoOffset(0));
        previousButton.addActionListener(e -> gotoOffset(offset - pageSize));
        nextButton.addActionListener(e -> gotoOffset(offset + pageSize));
        lastButton.addActionListener(e -> gotoOffset(pageSize > 0 ? ((totalCount - 1) / pageSize) * pageSize : 0));
        updatePager();
    }

    private JButton navButton(String text, String tooltip) {
        JButton b = new JButton(text);
        b.setToolTipText(tooltip);
        b.setFocusable(false);
        b.setMargin(new java.awt.Insets(1, 3, 1, 3));
        return b;
    }

    /** Moves to the page starting at the given offset and reports the change. */
    protected void gotoOffset(int newOffset) {
        if (pageSize <= 0) newOffset = 0;
        if (newOffset >= totalCount) newOffset = totalCount - 1 - (pageSize > 0 ? (totalCount - 1) % pageSize : 0);
        if (newOffset < 0) newOffset = 0;
        if (newOffset == offset) return;
        offset = newOffset;
        updatePager();
        if (pageHandler != null) pageHandler.run();
        else fireAction(this, NAVIGATE);
    }

    /** Sets the page change handler (used by the table panel). */
    public void setPageHandler(Runnable handler) {
        this.pageHandler = handler;
    }

    /** Sets the rows per page (-1 or 0: all rows on one page). */
    public void setPageSize(int size) {
        this.pageSize = size <= 0 ? -1 : size;
        this.offset = 0;
        updatePager();
    }

    /** Same as {@link #setPageSize(int)}. */
    public void setRowLimit(int size) {
        setPageSize(size);
    }

    /** Returns the rows per page (-1: all). */
    public int getPageSize() {
        return pageSize;
    }

    /** Returns the offset (0-based) of the first row of the current page. */
    public int getOffset() {
        return offset;
    }

    /** Sets the offset (0-based) of the first row of the current page (without reporting it). */
    public void setOffset(int offset) {
        this.offset = Math.max(0, offset);
        updatePager();
    }

    /** Goes back to the first page (without reporting it). */
    public void resetOffset() {
        offset = 0;
        updatePager();
    }

    /** Sets the result of a load: the total count and the rows on the page.
     * @param total the total number of rows
     * @param count the number of rows on the current page
     */
    public void setPageInfo(int total, int count) {
        this.totalCount = total;
        this.pageCount = count;
        updatePager();
    }

    /** Shows which of the navigation buttons are visible: bit 1 first, 2 previous, 4 next, 8 last.
     * @param mask the bit mask
     */
    public void setButtonMask(int mask) {
        firstButton.setVisible((mask & 1) != 0);
        previousButton.setVisible((mask & 2) != 0);
        nextButton.setVisible((mask & 4) != 0);
        lastButton.setVisible((mask & 8) != 0);
    }

    /** Shows or hides the page navigation. */
    public void setPagerVisible(boolean visible) {
        firstButton.setVisible(visible);
        previousButton.setVisible(visible);
        nextButton.setVisible(visible);
        lastButton.setVisible(visible);
    }

    /** Shows or hides the "from - to / total" label. */
    public void setStatusVisible(boolean visible) {
        pageLabel.setVisible(visible);
    }

    /** Updates the label and the navigation buttons. */
    protected void updatePager() {
        pageLabel.setText(" " + getFirstIndex() + " - " + getLastIndex() + " / " + totalCount + " ");
        boolean paged = pageSize > 0;
        firstButton.setEnabled(paged && offset > 0);
        previousButton.setEnabled(paged && offset > 0);
        nextButton.setEnabled(paged && offset + pageSize < totalCount);
        lastButton.setEnabled(paged && offset + pageSize < totalCount);
    }

    /** Returns the total number of rows. */
    public int getTotalCount() {
        return totalCount;
    }

    /** Same as {@link #getTotalCount()}. */
    public int getTotal() {
        return totalCount;
    }

    /** Returns the (1-based) number of the first row shown, 0 if none. */
    public int getFirstIndex() {
        return pageCount == 0 ? 0 : offset + 1;
    }

    /** Same as {@link #getFirstIndex()}. */
    public int getFirstRow() {
        return getFirstIndex();
    }

    /** Same as {@link #getFirstIndex()}. */
    public int getFrom() {
        return getFirstIndex();
    }

    /** Same as {@link #getFirstIndex()}. */
    public int getFirst() {
        return getFirstIndex();
    }

    /** Returns the (1-based) number of the last row shown, 0 if none. */
    public int getLastIndex() {
        return pageCount == 0 ? 0 : offset + pageCount;
    }

    /** Same as {@link #getLastIndex()}. */
    public int getLastRow() {
        return getLastIndex();
    }

    /** Same as {@link #getLastIndex()}. */
    public int getTo() {
        return getLastIndex();
    }

    /** Same as {@link #getLastIndex()}. */
    public int getLast() {
        return getLastIndex();
    }

    /** Adds a listener for page changes (and actions). */
    public void addPageListener(ActionListener listener) {
        addListener(listener);
    }
}
