/*
 * Small working replacement for the modified greenDAO the SDK was written against (no registry
 * serves it). Only the members the SDK calls.
 */
package de.greenrobot.dao.query;

import android.database.Cursor;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.DaoException;

/**
 * Read-only list over an open query cursor. An element is read from its row the first time it is
 * asked for and kept; once every element is kept the cursor is closed. Iteration, indexOf,
 * contains, subList and toArray go through get, so they load what they touch.
 */
public class LazyList<E> extends AbstractList<E> {
    private final AbstractDao<E, ?> dao;
    private final Cursor cursor;
    private final List<E> entities;
    private final int size;
    private int loadedCount;

    LazyList(AbstractDao<E, ?> dao, Cursor cursor) {
        this.dao = dao;
        this.cursor = cursor;
        size = cursor.getCount();
        entities = new ArrayList<E>(Collections.<E>nCopies(size, null));
        if (size == 0) {
            cursor.close();
        }
    }

    @Override
    public synchronized E get(int location) {
        E entity = entities.get(location);
        if (entity == null) {
            entity = read(location);
            entities.set(location, entity);
            loadedCount++;
            if (loadedCount == size) {
                cursor.close();
            }
        }
        return entity;
    }

    /** Like get, but an element not loaded yet is read without being kept or counted. */
    public synchronized E peak(int location) {
        E entity = entities.get(location);
        // greenDAO's LazyList.peak returns null for an element not loaded yet; this one reads it
        // from the cursor.
        return entity != null ? entity : read(location);
    }

    private E read(int location) {
        if (cursor.isClosed()) {
            throw new DaoException("This lazy list is closed");
        }
        cursor.moveToPosition(location);
        return dao.loadCurrent(cursor, 0);
    }

    @Override
    public int size() {
        return size;
    }

    /** Releases the cursor; elements not loaded by then can no longer be read. */
    public synchronized void close() {
        cursor.close();
    }

    public synchronized boolean isClosed() {
        return cursor.isClosed();
    }

    public synchronized int getLoadedCount() {
        return loadedCount;
    }

    public synchronized boolean isLoadedCompletely() {
        return loadedCount == size;
    }

    public synchronized void loadRemaining() {
        for (int i = 0; i < size; i++) {
            get(i);
        }
    }
}
