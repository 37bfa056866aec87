/*
 * Stand-in for the platform's query service, over the in-memory records of BusinessDataServiceHelper.
 */
package kd.bos.servicehelper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String fields, QFilter[] filters) {
        DynamicObjectCollection records = new DynamicObjectCollection();
        records.addAll(Arrays.asList(BusinessDataServiceHelper.load(entityName, fields, filters, null, -1)));
        return records;
    }

    /** The first matching record, or null. */
    public static DynamicObject queryOne(String entityName, String fields, QFilter[] filters) {
        DynamicObject[] records = BusinessDataServiceHelper.load(entityName, fields, filters, null, 1);
        return records.length == 0 ? null : records[0];
    }
}
