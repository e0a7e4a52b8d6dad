/*
 * Writes analytic fields as key and value pairs for the analytics library. encode checks the
 * field's runtime type against a fixed chain and hands the field to a private method, which writes
 * it under one fixed key. Field types that are not in the chain go to BaseAnalyticFieldEncoder.
 * Each private method makes exactly one encoder.write call, so every field handled here produces
 * one entry.
 */
package com.prirera.interact.analytics

import com.prirera.analytics.encoding.BaseAnalyticFieldEncoder
import com.prirera.analytics.fields.AdditionalField
import com.prirera.analytics.fields.AnalyticEventField
import com.prirera.analytics.fields.AppNameField
import com.prirera.analytics.fields.AppVersionField
import com.prirera.analytics.fields.BiometricAuthField
import com.prirera.analytics.fields.DeviceDetailsField
import com.prirera.analytics.fields.OsVersionField
import com.prirera.analytics.fields.RefIdField
import com.prirera.analytics.fields.RefTypeField
import com.prirera.analytics.fields.SessionIdField
import com.prirera.analytics.fields.TimestampField
import com.prirera.analytics.fields.UrlField
import com.prirera.analytics.fields.UserIdField
import com.prirera.analytics.interfaces.AnalyticField
import com.prirera.analytics.interfaces.IAnalyticEncoder

class FieldEncoder : BaseAnalyticFieldEncoder() {
    /**
     * The checks run in order and the first type that matches decides the key. Adding a field type
     * means adding a branch here and a matching private method below.
     */
    override fun encode(field: AnalyticField, encoder: IAnalyticEncoder) {
        if (field is SessionIdField) {
            encodeSessionId(field, encoder)
        } else if (field is UserIdField) {
            encodeUserId(field, encoder)
        } else if (field is AnalyticEventField) {
            encodeAnalyticEvent(field, encoder)
        } else if (field is RefTypeField) {
            encodeRefType(field, encoder)
        } else if (field is RefIdField) {
            encodeRefId(field, encoder)
        } else if (field is TimestampField) {
            encodeTimestamp(field, encoder)
        } else if (field is UrlField) {
            encodeUrl(field, encoder)
        } else if (field is AdditionalField) {
            encodeAdditional(field, encoder)
        } else if (field is AppVersionField) {
            encodeAppVersion(field, encoder)
        } else if (field is OsVersionField) {
            encodeOsVersion(field, encoder)
        } else if (field is DeviceDetailsField) {
            encodeDeviceDetails(field, encoder)
        } else if (field is AppNameField) {
            encodeAppName(field, encoder)
        } else if (field is BiometricAuthField) {
            encodeBiometricAuth(field, encoder)
        } else {
            // Field types not listed above are left to the base encoder's own handling.
            super.encode(field, encoder)
        }
    }

    private fun encodeSessionId(field: SessionIdField, encoder: IAnalyticEncoder) {
        encoder.write("SessionId", field.value)
    }

    private fun encodeUserId(field: UserIdField, encoder: IAnalyticEncoder) {
        // User ids are written under the key "PersonId" rather than a key named after the field.
        encoder.write("PersonId", field.value)
    }

    private fun encodeAnalyticEvent(field: AnalyticEventField, encoder: IAnalyticEncoder) {
        // Writes the id of the event type, not the event value itself. The same applies to the ref
        // type in encodeRefType.
        encoder.write("EventTypeId", field.value.id)
    }

    private fun encodeRefType(field: RefTypeField, encoder: IAnalyticEncoder) {
        encoder.write("RefTypeId", field.value.id)
    }

    private fun encodeRefId(field: RefIdField, encoder: IAnalyticEncoder) {
        encoder.write("RefId", field.value)
    }

    /**
     * The timestamp value is passed to the encoder without any formatting here.
     */
    private fun encodeTimestamp(field: TimestampField, encoder: IAnalyticEncoder) {
        encoder.write("Timestamp", field.value)
    }

    private fun encodeUrl(field: UrlField, encoder: IAnalyticEncoder) {
        encoder.write("Url", field.value)
    }

    /**
     * Holds the free-form detail that AnalyticsClient adds, such as a URL or a search query.
     */
    private fun encodeAdditional(field: AdditionalField, encoder: IAnalyticEncoder) {
        encoder.write("Additional", field.value)
    }

    private fun encodeAppVersion(field: AppVersionField, encoder: IAnalyticEncoder) {
        encoder.write("AppVersion", field.value)
    }

    private fun encodeOsVersion(field: OsVersionField, encoder: IAnalyticEncoder) {
        encoder.write("OsVersion", field.value)
    }

    private fun encodeDeviceDetails(field: DeviceDetailsField, encoder: IAnalyticEncoder) {
        encoder.write("DeviceDetails", field.value)
    }

    private fun encodeAppName(field: AppNameField, encoder: IAnalyticEncoder) {
        encoder.write("AppName", field.value)
    }

    private fun encodeBiometricAuth(field: BiometricAuthField, encoder: IAnalyticEncoder) {
        // The biometric flag is written under a longer descriptive key.
        encoder.write("BiometricAuthenticationEnabled", field.value)
    }
}
