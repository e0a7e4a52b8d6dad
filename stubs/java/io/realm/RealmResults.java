// Stand-in for io.realm.RealmResults (Realm Java, which is served only for Android devices): the live,
// read-only result of a query. It is evaluated again whenever the Realm's data has changed.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmStore store;
    private final Class<E> clazz;
    private final String sortField;
    private final Sort sortOrder;
    private List<E> rows;
    private long seenChange = -1;

    RealmResults(RealmStore store, Class<E> clazz, String sortField, Sort sortOrder) {
        this.store = store;
        this.clazz = clazz;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
    }

    private List<E> rows() {
        long change = store.changeCount();
        if (rows == null || change != seenChange) {
            rows = store.find(clazz, sortField, sortOrder);
            seenChange = change;
        }
        return rows;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    // Iterates over the objects found when iteration starts, so deleting while iterating is safe.
    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(rows()).iterator();
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        store.find(clazz, fieldName, sortOrder); // checks the field name at once
        return new RealmResults<>(store, clazz, fieldName, sortOrder);
    }
}
