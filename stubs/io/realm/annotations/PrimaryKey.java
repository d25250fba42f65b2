// Stand-in for Realm Java (io.realm): Realm is served but ships only Android native libraries and cannot
// load on a JVM. Only the members the app calls.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the field whose value identifies a row; copyToRealmOrUpdate matches rows by it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
