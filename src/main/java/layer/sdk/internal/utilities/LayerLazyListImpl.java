/*
 * Adapts a greenDAO LazyList to the SDK's LayerLazyList by holding one list and forwarding each
 * call unchanged, with no state, checks or copying of its own. Loading, the loaded count and
 * closing all belong to the wrapped list, so callers must close it when done. Any view it returns,
 * such as an iterator or a sub-list, reads from that same lazily loaded list.
 */
package layer.sdk.internal.utilities;

import de.greenrobot.dao.query.LazyList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import layer.sdk.LayerLazyList;

/**
 * The public lazy list, backed by a greenDAO LazyList; every method delegates to it.
 */
public class LayerLazyListImpl<E> implements LayerLazyList<E> {

    private final LazyList<E> list;

    /**
     * Takes a list of an Impl type as a list of its public interface type. LayerLazyList only
     * hands elements out, so viewing it as a list of E is safe.
     */
    @SuppressWarnings("unchecked")
    public LayerLazyListImpl(LazyList<? extends E> list) {
        // The unchecked cast is erased at run time, so it costs nothing and cannot fail here.
        this.list = (LazyList<E>) list;
    }

    @Override
    public E peak(int location) {
        // Mirrors LazyList.peak, which returns an element only if it is already loaded and does
        // not load it.
        return list.peak(location);
    }

    @Override
    public void close() {
        list.close();
    }

    @Override
    public boolean isClosed() {
        return list.isClosed();
    }

    @Override
    public int getLoadedCount() {
        return list.getLoadedCount();
    }

    @Override
    public boolean isLoadedCompletely() {
        return list.isLoadedCompletely();
    }

    @Override
    public void loadRemaining() {
        list.loadRemaining();
    }

    @Override
    public boolean contains(Object object) {
        return list.contains(object);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return list.containsAll(collection);
    }

    @Override
    public E get(int location) {
        return list.get(location);
    }

    @Override
    public int indexOf(Object object) {
        return list.indexOf(object);
    }

    @Override
    public boolean isEmpty() {
        return list.isEmpty();
    }

    @Override
    public Iterator<E> iterator() {
        return list.iterator();
    }

    @Override
    public int lastIndexOf(Object object) {
        return list.lastIndexOf(object);
    }

    @Override
    public ListIterator<E> listIterator(int location) {
        return list.listIterator(location);
    }

    @Override
    public int size() {
        // The size comes from the query result, not from how many elements have been loaded;
        // getLoadedCount gives that number.
        return list.size();
    }

    @Override
    public List<E> subList(int start, int end) {
        return list.subList(start, end);
    }

    @Override
    public Object[] toArray() {
        return list.toArray();
    }

    @Override
    public <T> T[] toArray(T[] array) {
        return list.toArray(array);
    }
}
