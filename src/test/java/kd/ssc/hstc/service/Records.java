package kd.ssc.hstc.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.SaveServiceHelper;

/** Gives the stand-in database records, as the container's data would be. */
final class Records {

    static DynamicObject record(String entityName, Object... keyValues) {
        DynamicObject record = new DynamicObject(entityName);
        for (int i = 0; i < keyValues.length; i += 2) {
            record.set((String)keyValues[i], keyValues[i + 1]);
        }
        return record;
    }

    static void save(String entityName, Object... keyValues) {
        SaveServiceHelper.save(new DynamicObject[] { record(entityName, keyValues) });
    }
}
