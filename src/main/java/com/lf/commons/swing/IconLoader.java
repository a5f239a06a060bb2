package com.lf.commons.swing;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;

/** Loads and caches icons given as URL strings ("file:...", "jar:...") or as class path resource paths.
 * A path that cannot be loaded yields an empty 16x16 icon, so that callers never get null.
 */
public class IconLoader {

    /** The shared instance. */
    private static final IconLoader INSTANCE = new IconLoader();

    /** The loaded icons by their key. */
    private final Map<String, ImageIcon> cache = new ConcurrentHashMap<>();

    /** Returns the shared instance.
     * @return the icon loader
     */
    public static IconLoader getInstance() {
        return INSTANCE;
    }

    /** Returns the icon for the given key (a URL, a URL string or a resource path), loading it once.
     * @param key the icon location
     * @return the icon, never null
     */
    public ImageIcon getIcon(Object key) {
        String path = String.valueOf(key);
        return cache.computeIfAbsent(path, IconLoader::read);
    }

    /** Same as {@link #getIcon(Object)}.
     * @param key the icon location
     * @return the icon, never null
     */
    public ImageIcon get(Object key) {
        return getIcon(key);
    }

    /** Loads the icon at the given location through the shared cache.
     * @param path the icon location
     * @return the icon, never null
     */
    public static ImageIcon load(String path) {
        return INSTANCE.getIcon(path);
    }

    /** Same as {@link #load(String)}.
     * @param path the icon location
     * @return the icon, never null
     */
    public static ImageIcon loadIcon(String path) {
        return load(path);
    }

    /** Same as {@link #load(String)}.
     * @param path the icon location
     * @return the icon, never null
     */
    public static ImageIcon loadImage(String path) {
        return load(path);
    }

    /** Same as {@link #load(String)}.
     * @param path the icon location
     * @return the icon, never null
     */
    public static ImageIcon getImage(String path) {
        return load(path);
    }

    /** Reads an icon without the cache.
     * @param path the icon location
     * @return the icon, or an empty 16x16 icon when it cannot be read
     */
    private static ImageIcon read(String path) {
        URL url = null;
        try {
            if (path != null && path.indexOf(':') > 1) {
                url = new URL(path);
            } else if (path != null && !"null".equals(path)) {
                url = IconLoader.class.getResource(path.startsWith("/") ? path : "/" + path);
            }
        } catch (Exception e) {
            url = null;
        }
        if (url != null) {
            ImageIcon icon = new ImageIcon(url);
            if (icon.getIconWidth() > 0) {
                return icon;
            }
        }
        return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }
}
