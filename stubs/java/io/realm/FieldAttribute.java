// Stand-in for io.realm.FieldAttribute (Realm Java, which is served only for Android devices): attributes of a
// field added in a migration.
package io.realm;

public enum FieldAttribute {
    REQUIRED
}
