// Stand-in for io.realm.Sort (Realm Java, which is served only for Android devices): the sort order of a query.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
