/*
 * Stand-in for the platform's QFilter: a condition on one field, "=" or "in", that the stand-in
 * database tests each record against.
 */
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public boolean test(DynamicObject record) {
        Object actual = record.get(property);
        if ("=".equals(cp)) {
            return same(actual, value);
        }
        if ("in".equals(cp)) {
            return ((Collection<?>)value).stream().anyMatch(one -> same(actual, one));
        }
        // Other operators throw here, while the platform's QFilter also takes others, such as ">"
        // and "like".
        throw new UnsupportedOperationException("QFilter " + cp);
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number)a).longValue() == ((Number)b).longValue();
        }
        return Objects.equals(a, b);
    }
}
