package com.lf.commons.swing.panels;

/** Listens to the state changes of a collapsible panel; the argument is the panel's column.
 */
public interface PanelListener {

    /** The panel was collapsed.
     * @param column the column
     */
    void onMinimized(int column);

    /** The panel was expanded again.
     * @param column the column
     */
    void onRestored(int column);

    /** The panel was resized.
     * @param column the column
     */
    void onResized(int column);

    /** The panel was moved.
     * @param column the column
     */
    void onMoved(int column);

    /** The panel is closing.
     * @param column the column
     */
    void onClosing(int column);
}
