package com.lf.commons.swing.button;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.net.URI;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.UIManager;

import com.lf.vfslib.net.VFSURI;

/** A button that looks like a hyperlink. With a web URI set, a click opens it in the browser (besides
 * informing the action listeners); a visited link turns purple unless visited marking is off.
 */
public class LinkButton extends JButton {

    private static final long serialVersionUID = 1L;

    /** The link color. */
    private static final Color LINK = new Color(0, 102, 204);
    /** The visited link color. */
    private static final Color VISITED = new Color(102, 51, 153);

    /** The URI or null. */
    private VFSURI uri;
    /** Whether the text is underlined. */
    private boolean underlined = true;
    /** Whether a visited link changes its color. */
    private boolean visitedMarking = true;
    /** Whether the link was clicked. */
    private boolean visited;

    /** Creates an empty link. */
    public LinkButton() {
        setBorderPainted(false);
        setContentAreaFilled(false);
        setFocusPainted(false);
        setOpaque(false);
        setMargin(new java.awt.Insets(0, 0, 0, 0));
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setForeground(LINK);
        applyFont();
        addActionListener(e -> {
            visited = true;
            if (visitedMarking) {
                setForeground(VISITED);
            }
            openUri();
        });
    }

    /** Creates a link with a text.
     * @param text the text, may be HTML without the html tag (e.g. a font tag)
     * @return the link
     */
    public static LinkButton create(String text) {
        LinkButton link = new LinkButton();
        link.setText(text != null && text.startsWith("<") && !text.startsWith("<html>") ? "<html>" + text + "</html>" : text);
        return link;
    }

    private void applyFont() {
        java.awt.Font font = UIManager.getFont("Button.font");
        if (font == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        Map<java.awt.font.TextAttribute, Object> attributes = (Map<java.awt.font.TextAttribute, Object>) font.getAttributes();
        attributes.put(java.awt.font.TextAttribute.UNDERLINE, underlined ? java.awt.font.TextAttribute.UNDERLINE_ON : -1);
        setFont(font.deriveFont(attributes));
    }

    private void openUri() {
        if (uri == null) {
            return;
        }
        try {
            URI target = new URI(uri.toString());
            String scheme = target.getScheme();
            if (("http".equals(scheme) || "https".equals(scheme) || "mailto".equals(scheme)) && Desktop.isDesktopSupported()) {
                if ("mailto".equals(scheme)) {
                    Desktop.getDesktop().mail(target);
                } else {
                    Desktop.getDesktop().browse(target);
                }
            }
        } catch (Exception e) {
            // not a browsable link: the action listeners handle it
        }
    }

    /** Sets the URI the link stands for.
     * @param uri the URI or null
     */
    public void setUri(VFSURI uri) {
        this.uri = uri;
        setToolTipText(uri == null ? null : uri.toString());
    }

    /** Underlines the text or not.
     * @param underlined true to underline
     */
    public void setUnderlined(boolean underlined) {
        this.underlined = underlined;
        applyFont();
    }

    /** Turns the color change of visited links on or off.
     * @param marking true to mark visited links
     */
    public void setVisitedMarking(boolean marking) {
        this.visitedMarking = marking;
        setForeground(marking && visited ? VISITED : LINK);
    }
}
