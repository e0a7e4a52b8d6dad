// Stand-in for io.realm.RealmSchema (Realm Java, which is served only for Android devices): the classes
// stored in one Realm file.
package io.realm;

public class RealmSchema {

    private final RealmStore store;

    RealmSchema(RealmStore store) {
        this.store = store;
    }

    public boolean contains(String className) {
        return store.hasClass(className);
    }

    public RealmObjectSchema create(String className) {
        store.createClass(className);
        return new RealmObjectSchema(store, className);
    }
}
