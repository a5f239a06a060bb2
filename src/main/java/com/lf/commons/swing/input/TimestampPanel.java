package com.lf.commons.swing.input;

import java.awt.FlowLayout;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** Shows when and by whom a record was created or changed.
 */
public class TimestampPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /** The time label. */
    private final JLabel timeLabel = new JLabel();
    /** The user label. */
    private final JLabel userLabel = new JLabel();

    /** Creates an empty panel. */
    public TimestampPanel() {
        super(new FlowLayout(FlowLayout.LEFT, 6, 0));
        setOpaque(false);
        add(timeLabel);
        add(userLabel);
    }

    /** Sets the time.
     * @param time the time or null
     */
    public void setTimestamp(Date time) {
        timeLabel.setText(time == null ? "" : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(time));
    }

    /** Sets the user.
     * @param user the user name or null
     */
    public void setUser(String user) {
        userLabel.setText(user == null || user.isEmpty() ? "" : "(" + user + ")");
    }

    /** Clears time and user. */
    public void clear() {
        timeLabel.setText("");
        userLabel.setText("");
    }
}
