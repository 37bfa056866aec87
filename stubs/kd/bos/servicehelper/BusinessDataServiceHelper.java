/*
 * Stand-in for the platform's database: records kept in memory by entity name.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    private static final Map<String, List<DynamicObject>> TABLES = new HashMap<>();

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    /** The records that match all filters, at most top of them when top is not negative; fields and order are ignored. */
    public static DynamicObject[] load(String entityName, String fields, QFilter[] filters, String orderBy, int top) {
        return table(entityName).stream().filter(record -> Arrays.stream(filters).allMatch(filter -> filter.test(record)))
                .limit(top < 0 ? Long.MAX_VALUE : top).toArray(DynamicObject[]::new);
    }

    static List<DynamicObject> table(String entityName) {
        return TABLES.computeIfAbsent(entityName, name -> new ArrayList<>());
    }
}
