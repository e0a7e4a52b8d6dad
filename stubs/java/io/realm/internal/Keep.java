// Stand-in for io.realm.internal.Keep (Realm Java, which is served only for Android devices): the marker
// annotation the Realm model classes carry. It has no behaviour.
package io.realm.internal;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Keep {
}
