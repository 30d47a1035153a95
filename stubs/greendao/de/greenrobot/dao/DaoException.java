/*
 * Small working replacement for the modified greenDAO the SDK was written against (no registry
 * serves it). Only the members the SDK calls.
 */
package de.greenrobot.dao;

/**
 * Unchecked, so entity getters can throw it (e.g. "Entity is detached from DAO context") without
 * declaring it.
 */
public class DaoException extends RuntimeException {

    /**
     * Public greenDAO's DaoException extends android.database.SQLException; this one extends
     * RuntimeException directly, so catching SQLException does not catch it.
     */
    public DaoException(String message) {
        super(message);
    }

    public DaoException(String message, Throwable cause) {
        super(message, cause);
    }
}
