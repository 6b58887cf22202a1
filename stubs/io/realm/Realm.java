// Stand-in for Realm Java's Realm: an in-process replacement (the native core does not load off a
// device) that keeps the app's RealmObjects in a shared store per configuration, queries them by
// reflection and saves them as JSON in the app's files dir on every commit.
package io.realm;

import android.content.Context;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Realm {
    public interface Transaction {
        void execute(Realm realm);
    }

    private final RealmStore store;

    private Realm(RealmStore store) {
        this.store = store;
    }

    public static void init(Context context) {
        RealmStore.init(context.getFilesDir());
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(RealmStore.open(configuration.name));
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    // Writes change the shared store at once; commit saves it, cancel goes back to the last save.
    public void beginTransaction() {
    }

    public void commitTransaction() {
        store.save();
    }

    public void cancelTransaction() {
        store.load();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    // Stores a copy: the object passed in stays unmanaged.
    public void insert(RealmObject object) {
        synchronized (store) {
            store.add(RealmStore.copy(object));
        }
    }

    public void insert(Collection<? extends RealmObject> objects) {
        for (RealmObject o : objects) insert(o);
    }

    // Replaces, in its place, the stored object with the same @PrimaryKey value, if any.
    public void insertOrUpdate(RealmObject object) {
        RealmObject copy = RealmStore.copy(object);
        Field key = RealmStore.primaryKey(object.getClass());
        synchronized (store) {
            List<RealmObject> table = store.table(object.getClass());
            for (int i = 0; key != null && i < table.size(); i++) {
                if (RealmStore.same(RealmStore.get(table.get(i), key), RealmStore.get(copy, key))) {
                    table.get(i).realmStore = null;
                    copy.realmStore = store;
                    table.set(i, copy);
                    return;
                }
            }
            store.add(copy);
        }
    }

    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        for (RealmObject o : objects) insertOrUpdate(o);
    }

    public void delete(Class<? extends RealmObject> clazz) {
        synchronized (store) {
            for (RealmObject o : store.table(clazz)) o.realmStore = null;
            store.table(clazz).clear();
        }
    }

    // Detached deep copies (a Gson round trip), so @Ignore fields come back at their defaults.
    public <E extends RealmObject> E copyFromRealm(E object) {
        return RealmStore.copy(object);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E o : objects) copies.add(RealmStore.copy(o));
        return copies;
    }

    public void close() {
    }
}
