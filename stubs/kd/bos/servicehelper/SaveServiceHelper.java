/*
 * Stand-in for the platform's save and delete operations on the in-memory records of
 * BusinessDataServiceHelper. A record without an id gets a new one; one with a stored id replaces it.
 */
package kd.bos.servicehelper;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

public class SaveServiceHelper {

    public static DynamicObject[] save(DynamicObject[] records) {
        for (DynamicObject record : records) {
            if (record.get("id") == null) {
                record.set("id", ID.genLongId());
            }
            List<DynamicObject> table = BusinessDataServiceHelper.table(record.getEntityName());
            table.removeIf(stored -> Objects.equals(stored.get("id"), record.get("id")));
            table.add(record);
        }
        return records;
    }

    public static void delete(String entityName, QFilter[] filters) {
        for (DynamicObject record : BusinessDataServiceHelper.load(entityName, "id", filters, null, -1)) {
            BusinessDataServiceHelper.table(entityName).remove(record);
        }
    }
}
