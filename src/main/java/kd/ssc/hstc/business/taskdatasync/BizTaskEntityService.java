/*
 * Reads and writes hstc_biztaskentity records, each pairing a task entity with its task history
 * entity under a biz app number and a database route key. It also looks up biz apps in
 * bos_devportal_bizapp by number. When saving, the number and route come from the task entity's
 * type only; the history type gives just its name.
 */
package kd.ssc.hstc.business.taskdatasync;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;

/**
 * 业务任务实体配置: which task/history entity pair a database route uses.
 */
public class BizTaskEntityService {

    private static final String BIZ_TASK_ENTITY = "hstc_biztaskentity";
    private static final String BIZ_APP_ENTITY = "bos_devportal_bizapp";

    private static final BizTaskEntityService INSTANCE = new BizTaskEntityService();

    public static BizTaskEntityService getInstance() {
        return INSTANCE;
    }

    /**
     * Every record on the route, as query rows with the five listed fields; an empty collection
     * when none match.
     */
    public DynamicObjectCollection queryBizTaskEntityByRoute(String dbRouteKey) {
        return QueryServiceHelper.query(BIZ_TASK_ENTITY, "id,number,dbroute,taskentity,taskhistoryentity",
                new QFilter[] { new QFilter("dbroute", "=", dbRouteKey) });
    }

    /** The app record of that number, or null. */
    public DynamicObject getBizApp(String bizAppNumber) {
        return QueryServiceHelper.queryOne(BIZ_APP_ENTITY, "id", new QFilter[] { new QFilter("number", "=", bizAppNumber) });
    }

    /** Saves the pair under its biz app number and route, and answers the new record's id. */
    public Long saveBizTaskEntity(MainEntityType taskEntityType, MainEntityType taskHisEntityType) {
        // This method does not look for an existing record on the route, so each call saves a new
        // record. The id is read back only after the save.
        DynamicObject bizTaskEntity = BusinessDataServiceHelper.newDynamicObject(BIZ_TASK_ENTITY);
        bizTaskEntity.set("number", taskEntityType.getBizAppNumber());
        bizTaskEntity.set("dbroute", taskEntityType.getDBRouteKey());
        bizTaskEntity.set("taskentity", taskEntityType.getName());
        bizTaskEntity.set("taskhistoryentity", taskHisEntityType.getName());
        SaveServiceHelper.save(new DynamicObject[] { bizTaskEntity });
        return bizTaskEntity.getLong("id");
    }
}
