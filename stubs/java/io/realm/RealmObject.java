// Stand-in for io.realm.RealmObject (Realm Java, which is served only for Android devices): the base class of
// the model classes. An object is managed once copied into a Realm; its fields are stored as they are.
package io.realm;

public abstract class RealmObject {

    // The store that manages this object, or null while it is unmanaged. Transient: not a stored field.
    transient RealmStore realmStore;

    public final void deleteFromRealm() {
        if (realmStore == null) {
            throw new IllegalStateException("This object is not managed by a Realm, so it cannot be deleted from one.");
        }
        realmStore.remove(this);
    }
}
