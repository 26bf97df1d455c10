package com.garmin.health;

import java.util.List;

/**
 * Files queued for sending to a unit, by id.
 */
public interface UploadHandle {
    List<Long> getIds();

    /**
     * Sends the local file at path as the queued file id.
     *
     * @return the number of bytes the unit stored
     */
    long uploadFile(long id, String path) throws Exception;

    /**
     * The queued file's name.
     */
    String getDescription(long id);
}
