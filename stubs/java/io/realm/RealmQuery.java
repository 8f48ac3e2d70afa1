package io.realm;

/**
 * Stand-in for Realm's query: xlocates only asks for every stored object of one class.
 */
public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, clazz, realm.objectsOf(clazz));
    }
}
