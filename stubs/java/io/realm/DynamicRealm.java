// Stand-in for io.realm.DynamicRealm (Realm Java, which is served only for Android devices): the Realm a
// migration receives, giving access to the schema of the file being opened.
package io.realm;

public class DynamicRealm {

    private final RealmStore store;

    DynamicRealm(RealmStore store) {
        this.store = store;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(store);
    }
}
