/*
 * Stand-in for Realm's RealmQuery (see Realm): filters one class's objects by field values.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final Map<String, Object> conditions = new LinkedHashMap<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        // Only a field declared on the class itself passes, so a dotted link path is rejected
        // here, while Realm follows links such as a.b.
        try {
            clazz.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Invalid field name: '" + fieldName + "'");
        }
        conditions.put(fieldName, value);
        return this;
    }

    private boolean matches(Object object) {
        try {
            for (Map.Entry<String, Object> condition : conditions.entrySet()) {
                Field field = clazz.getDeclaredField(condition.getKey());
                field.setAccessible(true);
                if (!Objects.equals(field.get(object), condition.getValue())) {
                    return false;
                }
            }
            return true;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (Object object : realm.configuration.table(clazz)) {
            if (matches(object)) {
                found.add(clazz.cast(object));
            }
        }
        return new RealmResults<>(realm, clazz, found);
    }

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }
}
