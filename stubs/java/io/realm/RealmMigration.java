// Stand-in for io.realm.RealmMigration (Realm Java, which is served only for Android devices): the schema
// steps run when a Realm file of an older schema version is opened.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
