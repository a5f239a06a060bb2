package com.lf.commons.db;

/**
 * A session handle that holds records of the connected session (e.g. the user record).
 */
public interface RecordHolder extends SessionHandle {
}
