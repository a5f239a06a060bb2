package com.lf.commons.swing.cells;

import java.awt.Desktop;
import java.net.URI;
import java.util.function.Consumer;

import com.lf.commons.gui.cells.LinkAction;

/** A table cell value shown as a link: a click calls its handler, or opens its
 * URL (http..., mailto:...). It carries a user object (e.g. the id of the row
 * linked to) and sorts by its sort key.
 */
public class LinkCell implements Comparable<LinkCell> {
    protected final String text;
    protected final String url;
    protected final Consumer<LinkCell> handler;
    protected Object sortKey;
    protected Object userObject;
    protected boolean visited;

    /** Creates a link opening a URL (no link if url is null).
     * @param text the text shown
     * @param url the URL opened
     * @param sortKey the sort key
     */
    public LinkCell(String text, String url, String sortKey) {
        this(text, url, null, sortKey);
    }

    /** Creates a link calling a handler. */
    public LinkCell(String text, LinkHandler handler, String sortKey) {
        this(text, null, handler == null ? null : handler::linkClicked, sortKey);
    }

    /** Creates a link calling a listener. */
    public LinkCell(String text, LinkListener listener, String sortKey) {
        this(text, null, listener == null ? null : listener::linkActivated, sortKey);
    }

    /** Creates a link calling an action. */
    public LinkCell(String text, LinkAction action, String sortKey) {
        this(text, null, action == null ? null : action::perform, sortKey);
    }

    /** Creates a link. */
    protected LinkCell(String text, String url, Consumer<LinkCell> handler, Object sortKey) {
        this.text = text == null ? "" : text;
        this.url = url;
        this.handler = handler;
        this.sortKey = sortKey;
    }

    /** Returns whether the cell is a link: it shows a text and has a handler or a URL. */
    public boolean isLink() {
        return !text.isEmpty() && (handler != null || (url != null && !url.trim().isEmpty()));
    }

    /** Follows the link: calls the handler or opens the URL. */
    public void activate() {
        visited = true;
        if (!isLink()) {
            return;
        }
        if (handler != null) {
            handler.accept(this);
        } else if (isLink()) {
            try {
                URI uri = new URI(url.trim());
                if (!Desktop.isDesktopSupported()) return;
                if ("mailto".equalsIgnoreCase(uri.getScheme())) Desktop.getDesktop().mail(uri);
                else Desktop.getDesktop().browse(uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Returns the text shown. */
    public String getText() {
        return text;
    }

    /** Returns the URL, or null. */
    public String getUrl() {
        return url;
    }

    /** Sets the user object (e.g. the id of the row linked to). */
    public void setUserObject(Object userObject) {
        this.userObject = userObject;
    }

    /** Same as {@link #setUserObject(Object)}. */
    public void setUserData(Object userObject) {
        setUserObject(userObject);
    }

    /** Same as {@link #setUserObject(Object)}. */
    public void setLinkId(Object id) {
        setUserObject(id);
    }

    /** Returns the user object. */
    public Object getUserObject() {
        return userObject;
    }

    /** Same as {@link #getUserObject()}. */
    public Object getUserData() {
        return userObject;
    }

    /** Same as {@link #getUserObject()}. */
    public Object getLinkId() {
        return userObject;
    }

    /** Returns the user object, or the sort key if there is none. */
    public Object getValue() {
        return userObject != null ? userObject : sortKey;
    }

    /** Sets the sort key. */
    public void setSortKey(Object sortKey) {
        this.sortKey = sortKey;
    }

    /** Returns the sort key. */
    public Object getSortKey() {
        return sortKey;
    }

    /** Sets whether the link was followed (shown in another colour). */
    public void setVisited(boolean visited) {
        this.visited = visited;
    }

    /** Same as {@link #setVisited(boolean)}. */
    public void setActive(boolean visited) {
        setVisited(visited);
    }

    /** Same as {@link #setVisited(boolean)}. */
    public void setHandled(boolean visited) {
        setVisited(visited);
    }

    /** Same as {@link #setVisited(boolean)}. */
    public void setModified(boolean visited) {
        setVisited(visited);
    }

    /** Same as {@link #setVisited(boolean)}. */
    public void setConsumed(boolean visited) {
        setVisited(visited);
    }

    /** Returns whether the link was followed. */
    public boolean isVisited() {
        return visited;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public int compareTo(LinkCell other) {
        Object a = sortKey, b = other.sortKey;
        if (a instanceof Comparable && b != null && a.getClass() == b.getClass()) return ((Comparable) a).compareTo(b);
        return text.compareToIgnoreCase(other.text);
    }

    @Override
    public String toString() {
        return text;
    }
}
