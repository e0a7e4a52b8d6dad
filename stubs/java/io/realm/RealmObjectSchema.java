// Stand-in for io.realm.RealmObjectSchema (Realm Java, which is served only for Android devices): the fields
// of one stored class.
package io.realm;

import java.util.Arrays;

public class RealmObjectSchema {

    private final RealmStore store;
    private final String className;

    RealmObjectSchema(RealmStore store, String className) {
        this.store = store;
        this.className = className;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        store.addField(className, fieldName, fieldType, Arrays.asList(attributes).contains(FieldAttribute.REQUIRED));
        return this;
    }
}
