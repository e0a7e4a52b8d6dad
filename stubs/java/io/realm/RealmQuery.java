// Stand-in for io.realm.RealmQuery (Realm Java, which is served only for Android devices): a query on the
// objects of one class.
package io.realm;

import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final RealmStore store;
    private final Class<E> clazz;

    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(store, clazz, null, Sort.ASCENDING);
    }

    public E findFirst() {
        List<E> found = store.find(clazz, null, Sort.ASCENDING);
        return found.isEmpty() ? null : found.get(0);
    }
}
