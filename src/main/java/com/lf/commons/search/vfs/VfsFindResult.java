package com.lf.commons.search.vfs;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.vfs2.FileObject;

import com.lf.commons.search.events.SearchResult;

/** The result set of a search in a virtual file system; its matches are Commons VFS {@link FileObject}s.
 */
public class VfsFindResult extends SearchResult {

    /** Creates an empty result set.
     * @param pattern the search pattern
     * @param location where the search runs
     */
    public VfsFindResult(String pattern, String location) {
        super(pattern, location);
    }

    /** Returns the files found so far.
     * @return the files
     */
    public List<FileObject> getFiles() {
        List<FileObject> files = new ArrayList<>();
        for (Object o : getMatches()) {
            if (o instanceof FileObject) {
                files.add((FileObject) o);
            }
        }
        return files;
    }
}
