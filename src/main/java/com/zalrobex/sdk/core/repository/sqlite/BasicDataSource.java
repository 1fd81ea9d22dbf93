package com.zalrobex.sdk.core.repository.sqlite;

import java.util.List;

/**
 * Generic storage contract for rows of type Raw; deleteBatch removes rows by integer id and
 * reports how many went, and getCount returns only an estimate, so isEmpty is the check to use for
 * emptiness.
 */
public interface BasicDataSource<Raw> {

    /**
     * Gets and returns the first registry from database.
     *
     * @return first registry
     */
    Raw getFirst();


    /**
     * Saves raw data into the database.
     * @param rawData : raw data
     */
    void saveRaw(Raw rawData);


    /**
     * Saves raw data into the database.
     * @param rawData : raw data
     */
    void saveRawBatch(List<? extends Raw> rawData);


    /**
     * Deletes raw data from the database.
     * @param rawData : raw data
     */
    void delete(Raw rawData);

    /**
     * Deletes a batch of registries from the repository.
     * @param ids ids of the registries to delete
     * @return number of deleted rows
     */
    int deleteBatch(List<Integer> ids);

    /**
     * Returns whether there's any registry in the database
     * @return true if database is empty.
     */
    boolean isEmpty();


    /**
     * Gets and returns an estimate of rows in a table.
     */
    long getCount();

    /**
     * Clears repository
     */
    void clear();
}
