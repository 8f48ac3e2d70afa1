package io.realm;

import java.util.List;

/**
 * Stand-in for Realm's query results: holds the objects a query found, and can delete them from
 * the store.
 */
public class RealmResults<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> objects;

    RealmResults(Realm realm, Class<E> clazz, List<E> objects) {
        this.realm = realm;
        this.clazz = clazz;
        // Fixed snapshot; Realm's results update live.
        this.objects = objects;
    }

    /**
     * Deletes every object in these results from the store, leaving the results empty. Must run
     * inside a transaction.
     */
    public void deleteAllFromRealm() {
        realm.delete(clazz, objects);
        objects.clear();
    }
}
