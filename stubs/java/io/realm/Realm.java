/*
 * Stand-in for Realm (io.realm:realm-android-library is served, but its engine is an Android-only
 * native library that cannot load on the JVM that Robolectric runs on): an in-memory object store
 * with the members the app calls. Objects are shared, so a setter called on an object created in a
 * transaction is what every later query sees; writes need a transaction, one at a time. A
 * cancelled transaction puts back the objects it created or deleted, not the setters it called.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static RealmConfiguration defaultConfiguration;

    final RealmConfiguration configuration;
    private boolean inTransaction;
    private final Map<Class<?>, List<Object>> before = new HashMap<>();

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    /** The store lives in memory: there is no file or native library to set up. */
    public static void init(Context context) {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new Realm(configuration);
    }

    /** Every Realm of a configuration reads the same store, so it is always up to date. */
    public void refresh() {
    }

    /** Nothing to release: the store stays in memory for the next Realm. */
    public void close() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        configuration.writeLock.lock();
        inTransaction = true;
        before.clear();
        configuration.tables.forEach((clazz, table) -> before.put(clazz, new ArrayList<>(table)));
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public void cancelTransaction() {
        checkInTransaction();
        configuration.tables.forEach((clazz, table) -> {
            table.clear();
            table.addAll(before.getOrDefault(clazz, new ArrayList<>()));
        });
        inTransaction = false;
        configuration.writeLock.unlock();
    }

    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
        configuration.writeLock.unlock();
    }

    void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            configuration.table(clazz).add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Runs the transaction on a background thread, then calls onSuccess on the caller's looper.
     */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess) {
        final Handler handler = new Handler(Looper.myLooper());
        new Thread(() -> {
            Realm realm = getInstance(configuration);
            realm.beginTransaction();
            try {
                transaction.execute(realm);
            } finally {
                realm.commitTransaction();
            }
            handler.post(onSuccess::onSuccess);
        }).start();
    }

    public interface Transaction {

        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }
    }
}
