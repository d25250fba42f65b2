// Stand-in for Realm Java (io.realm): Realm is served but ships only Android native libraries and cannot
// load on a JVM. Only the members the app calls.
package io.realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class of stored models. Its own fields are transient so Gson (which stores the rows) skips them.
 */
public abstract class RealmObject {

    private transient List<RealmChangeListener> listeners = new ArrayList<>();

    public final <E extends RealmObject> void addChangeListener(RealmChangeListener<E> listener) {
        listeners.add(listener);
    }

    public final void removeAllChangeListeners() {
        listeners.clear();
    }

    /** Called by Realm after a commit that changed this row. */
    @SuppressWarnings("unchecked")
    final void notifyListeners() {
        for (RealmChangeListener listener : new ArrayList<>(listeners)) {
            listener.onChange(this);
        }
    }
}
