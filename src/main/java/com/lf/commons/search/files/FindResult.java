package com.lf.commons.search.files;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.lf.commons.search.events.SearchResult;

/** The result set of a search in the local file system; its matches are {@link File}s.
 */
public class FindResult extends SearchResult {

    /** Creates an empty result set.
     * @param pattern the search pattern
     * @param location where the search runs
     */
    public FindResult(String pattern, String location) {
        super(pattern, location);
    }

    /** Returns the files found so far.
     * @return the files
     */
    public List<File> getFiles() {
        List<File> files = new ArrayList<>();
        for (Object o : getMatches()) {
            if (o instanceof File) {
                files.add((File) o);
            }
        }
        return files;
    }
}
