/*
 * Stand-in for Realm's RealmConfiguration (see Realm): each configuration owns one in-memory
 * store, shared by every Realm opened with it, and the lock that lets one write at a time.
 */
package io.realm;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class RealmConfiguration {

    final Map<Class<?>, List<Object>> tables = new ConcurrentHashMap<>();
    final ReentrantLock writeLock = new ReentrantLock();

    List<Object> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, c -> new CopyOnWriteArrayList<>());
    }

    public static class Builder {

        /** A store in memory has no older schema to migrate, so there is nothing to delete. */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
