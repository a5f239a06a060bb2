/*
 * Gives a VFS browsing window local entry points and local-file results. The connections are the
 * user's home folder followed by each file system root, each mapped to its file URI. Searches
 * yield FindResult objects, and each matched FileObject is turned back into a java.io.File.
 */
package com.lf.commons.docking.files;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemManager;

import com.lf.commons.docking.vfs.VfsUnit;
import com.lf.commons.search.events.SearchResult;
import com.lf.commons.search.files.FindResult;
import com.lf.vfslib.core.VFSLibSettings;

/** A docking window browsing the local file system (the home folder and the file system roots), with
 * a file search whose results are {@link FindResult}s of local files.
 */
public class FileSystemUnit extends VfsUnit {

    private static final long serialVersionUID = 1L;

    /** Creates the window. */
    public FileSystemUnit() {
        super();
    }

    @Override
    public String getDisplayName() {
        return "File System";
    }

    @Override
    protected FileSystemManager getManager() {
        return VFSLibSettings.getManagerAllProtocols();
    }

    @Override
    protected Map<String, String> loadConnections() {
        Map<String, String> roots = new LinkedHashMap<>();
        // The home name is empty when home is itself a root such as "/", and then the full path
        // serves as the label.
        File home = new File(System.getProperty("user.home"));
        roots.put(home.getName().isEmpty() ? home.getPath() : home.getName(), home.toURI().toString());
        // LinkedHashMap keeps home first; a root whose path equals the home label replaces its
        // value but keeps the first slot.
        for (File root : File.listRoots()) {
            roots.put(root.getPath(), root.toURI().toString());
        }
        return roots;
    }

    @Override
    protected SearchResult createResult(String pattern, String location) {
        return new FindResult(pattern, location);
    }

    @Override
    protected Object toMatch(FileObject file) {
        // Any failure converting the URL to a URI falls back to a File built from the VFS path.
        try {
            return new File(file.getURL().toURI());
        } catch (Exception e) {
            return new File(file.getName().getPath());
        }
    }
}
