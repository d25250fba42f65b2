// Stand-in for Realm Java (io.realm): Realm is served but ships only Android native libraries and cannot
// load on a JVM. Only the members the app calls.
package io.realm;

import java.util.List;

/**
 * A query over all stored rows of one model class.
 */
public class RealmQuery<E extends RealmObject> {

    private final List<RealmObject> rows;

    RealmQuery(List<RealmObject> rows) {
        this.rows = rows;
    }

    /** Returns the first stored row (the live object, the same instance each time) or null. */
    @SuppressWarnings("unchecked")
    public E findFirst() {
        return rows.isEmpty() ? null : (E) rows.get(0);
    }
}
