package com.lf.commons.search.events;

import java.util.ArrayList;
import java.util.List;

/** The result set of one file search: what was searched for, where, and the matches found so far.
 */
public class SearchResult {

    /** The search pattern. */
    private final String pattern;
    /** Where the search runs. */
    private final String location;
    /** The matches. */
    private final List<Object> matches = new ArrayList<>();
    /** Whether the search has ended. */
    private volatile boolean complete;

    /** Creates an empty result set.
     * @param pattern the search pattern
     * @param location where the search runs
     */
    public SearchResult(String pattern, String location) {
        this.pattern = pattern;
        this.location = location;
    }

    /** Returns the search pattern.
     * @return the pattern
     */
    public String getPattern() {
        return pattern;
    }

    /** Returns where the search runs.
     * @return the location
     */
    public String getLocation() {
        return location;
    }

    /** Adds a match.
     * @param match the match
     */
    public synchronized void addMatch(Object match) {
        matches.add(match);
    }

    /** Returns the matches found so far.
     * @return a copy of the matches
     */
    public synchronized List<Object> getMatches() {
        return new ArrayList<>(matches);
    }

    /** Tells whether the search has ended.
     * @return true when ended
     */
    public boolean isComplete() {
        return complete;
    }

    /** Marks the search as ended. */
    public void setComplete() {
        complete = true;
    }

    @Override
    public String toString() {
        return pattern + " in " + location + " (" + getMatches().size() + ")";
    }
}
