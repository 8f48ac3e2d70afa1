package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Realm: a small in-memory store with only what xlocates calls; the real Realm needs
 * Android native code. Objects are kept per class in one map shared by every instance, so they
 * last for the life of the process.
 */
public class Realm {
    private static final Map<Class<?>, List<RealmObject>> STORE = new HashMap<>();

    private boolean inTransaction;
    private boolean closed;

    private Realm() {}

    /**
     * Returns a new open instance on the shared store. Each instance should be closed when done.
     */
    public static Realm getDefaultInstance() {
        // Realm reuses a counted instance per thread; this makes a new one each call.
        return new Realm();
    }

    /**
     * Runs the transaction while holding the store, so other instances cannot change it meanwhile.
     */
    public void executeTransaction(Transaction transaction) {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("This Realm is already in a transaction.");
        }
        synchronized (STORE) {
            inTransaction = true;
            try {
                // Realm rolls back a failing transaction; here earlier changes stay.
                transaction.execute(this);
            } finally {
                inTransaction = false;
            }
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public void close() {
        closed = true;
    }

    /**
     * Returns a copy of the list of stored objects of exactly this class, in the order they were stored.
     */
    <E extends RealmObject> List<E> objectsOf(Class<E> clazz) {
        checkOpen();
        synchronized (STORE) {
            List<E> objects = new ArrayList<>();
            for (RealmObject object : STORE.getOrDefault(clazz, Collections.emptyList())) {
                objects.add(clazz.cast(object));
            }
            return objects;
        }
    }

    /**
     * Removes these very objects (by identity, not equals) from the store. Only allowed inside a
     * transaction.
     */
    void delete(Class<?> clazz, List<? extends RealmObject> objects) {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Objects can only be deleted inside a transaction.");
        }
        synchronized (STORE) {
            List<RealmObject> stored = STORE.get(clazz);
            if (stored != null) {
                stored.removeIf(object -> objects.stream().anyMatch(deleted -> deleted == object));
            }
        }
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
