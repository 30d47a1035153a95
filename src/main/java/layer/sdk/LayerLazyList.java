package layer.sdk;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A list-like view that loads elements on demand. It is not a java.util.List, so it cannot be
 * passed where one is required. Call close() when finished with it.
 */
public interface LayerLazyList<E> {

    /**
     * Synchronously obtains the object with particular index. Loads it if
     * necessary but won't increase the internal counter of num of loaded
     * objects
     *
     * @param location position of the object in the list
     * @return requested object
     */
    E peak(int location);

    /**
     * Closes the list releasing all used resources
     */
    void close();

    /**
     * @return true if list is closed
     */
    boolean isClosed();

    /**
     * @return int amount of objects that are currently loaded into memory
     */
    int getLoadedCount();

    /**
     * @return boolean true if all objects have been loaded into memory
     */
    boolean isLoadedCompletely();

    /**
     * Load all remaining objects into memory
     */
    void loadRemaining();

    boolean contains(Object object);

    boolean containsAll(Collection<?> collection);

    /**
     * Unlike peak, this may count the element toward getLoadedCount.
     */
    E get(int location);

    int indexOf(Object object);

    boolean isEmpty();

    Iterator<E> iterator();

    int lastIndexOf(Object object);

    ListIterator<E> listIterator(int location);

    int size();

    List<E> subList(int start, int end);

    Object[] toArray();

    <T> T[] toArray(T[] array);

}
