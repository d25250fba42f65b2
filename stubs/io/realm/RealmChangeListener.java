// Stand-in for Realm Java (io.realm): Realm is served but ships only Android native libraries and cannot
// load on a JVM. Only the members the app calls.
package io.realm;

/**
 * Told about a stored row after a committed transaction changed it.
 */
public interface RealmChangeListener<T> {
    void onChange(T t);
}
