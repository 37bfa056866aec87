/*
 * Stand-in for the HR base platform's app service: the app records (entity bos_devportal_bizapp)
 * of the HR cloud, bizcloud "hr", in the stand-in database; an extension app has extended true.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class HRAppServiceHelper {

    public static Set<String> getAllHRAppIds() {
        return hrAppIds(false);
    }

    public static Set<String> getAllHRAppIdsExceptExt() {
        return hrAppIds(true);
    }

    private static Set<String> hrAppIds(boolean exceptExt) {
        Set<String> ids = new HashSet<>();
        for (DynamicObject app : QueryServiceHelper.query("bos_devportal_bizapp", "id,extended",
                new QFilter[] { new QFilter("bizcloud", "=", "hr") })) {
            if (!exceptExt || !Boolean.TRUE.equals(app.get("extended"))) {
                ids.add(app.getString("id"));
            }
        }
        return ids;
    }
}
