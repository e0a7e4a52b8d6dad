/*
 * Upgrades the Realm schema one step at a time. The version-0 block bumps oldVersion, so the
 * version-1 block also runs in the same call. A database at version 0 therefore gets
 * LastNotificationRecord, PushRecord if it is missing, and then BroadcastReadRecord in one pass.
 */
package com.prirera.interact.config;

import androidx.annotation.NonNull;

import com.prirera.interact.broadcasts.model.BroadcastReadRecord;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class InteractRealmMigration implements RealmMigration {

    @Override
    public void migrate(@NonNull DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();

        if (oldVersion == 0) {
            // Migrate to version 1
            schema.create("LastNotificationRecord")
                    .addField("dateTimestamp", Long.class, FieldAttribute.REQUIRED);

            // PushRecord is created only when the schema lacks it, so a schema that already has it
            // is left as is.
            boolean pushRecordExists = schema.contains("PushRecord");
            if (!pushRecordExists) {
                schema.create("PushRecord")
                        .addField("pushToken", String.class);
            }

            oldVersion++;
        }

        if (oldVersion == 1) {
            // The schema class name comes from the model class, so it tracks that class's simple
            // name.
            String name = BroadcastReadRecord.class.getSimpleName();

            boolean broadcastReadRecordExists = schema.contains(name);
            if (!broadcastReadRecordExists) {
                // id and type are added as required Integer fields.
                RealmObjectSchema broadcastRecord = schema.create(name);
                broadcastRecord.addField("id", Integer.class, FieldAttribute.REQUIRED);
                broadcastRecord.addField("type", Integer.class, FieldAttribute.REQUIRED);
            }
        }
    }
}
