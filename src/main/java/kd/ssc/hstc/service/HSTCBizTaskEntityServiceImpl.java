/*
 * Resolves and registers which task entity and task-history entity pair a database route uses. The
 * query path reads an entity's metadata, loads the configured records for its route, and either
 * returns one record's entity names or, when the route has none, decides from HR app membership or
 * the "secd" route whether the caller may create one. The save path validates a task/history pair
 * and returns an existing record's id if the route already has one. Otherwise it takes a
 * distributed lock per route, checks again and saves. When a route has several records, both paths
 * prefer the one whose number equals the entity's biz app number, else the first.
 */
package kd.ssc.hstc.service;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRAppServiceHelper;
import kd.ssc.hstc.business.taskdatasync.BizTaskEntityService;
import kd.ssc.hstc.common.mservice.resp.MsResponse;

public class HSTCBizTaskEntityServiceImpl implements IHSTCBizTaskEntityService {

    private static final Log LOG = LogFactory.getLog(HSTCBizTaskEntityServiceImpl.class);

    /** 允许的任务本元数据 */
    private static final String ALLOW_TASK_META_FORMDESIGNID = "47IEG6E1M0HI";
    /** 允许的任务历史本元数据 */
    private static final String ALLOW_TASKHIS_META_FORMDESIGNID = "47ITBG15VOWO";

    /** 存储锁前缀 */
    private static final String SAVE_LOCK_PREFIX = "BIZTASKENTITYLOCK_";

    /**
     * A route equal to this value skips both HR app membership checks in the query path, so such
     * entities always get the isCreate answer when no record exists.
     */
    private static final String DBROUTE_SECD = "secd";

    @Override
    public Map<String, Object> queryBizTaskEntity(String entityNumber) {
        try {
            MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityNumber);
            String dbRouteKey = dataEntityType.getDBRouteKey();
            String bizAppNumber = dataEntityType.getBizAppNumber();
            // 是否忽略数据库
            boolean dbIgnore = dataEntityType.isDbIgnore();
            // Entities that are not stored in the database are rejected before any record lookup.
            if (dbIgnore) {
                return MsResponse.error("500", "this entity isDbIgnore.").buildMap();
            }
            DynamicObjectCollection bizTaskEntityDyColl = BizTaskEntityService.getInstance().queryBizTaskEntityByRoute(dbRouteKey);
            // With no record for the route the caller is told whether it may create one; the
            // allowed case is built through error() with code "200" and isCreate true.
            if (bizTaskEntityDyColl.isEmpty()) {
                // 不存在配置，取实体所属的业务应用
                DynamicObject bizDy = BizTaskEntityService.getInstance().getBizApp(bizAppNumber);
                if (bizDy == null) {
                    return MsResponse.error("500", String.format("this entity has not biz, bizAppNumber: %s", bizAppNumber))
                            .buildMap();
                }
                String appId = bizDy.getString("id");
                LOG.info("HSTCBizTaskEntityServiceImpl#queryBizTaskEntity entityNumber:{}, dbRouteKey:{}, bizAppNumber:{}, appId:{}",
                        entityNumber, dbRouteKey, bizAppNumber, appId);

                Set<String> hrAppSet = HRAppServiceHelper.getAllHRAppIdsExceptExt();
                // hrAppSet holds the HR apps other than extension apps; an entity belonging to one
                // of them is refused unless its route is "secd".
                if (hrAppSet.contains(appId) && !StringUtils.equals(DBROUTE_SECD, dbRouteKey)) {
                    return MsResponse.error("500", "this entity is hr default app.").buildMap();
                }
                Set<String> allHrAppSet = HRAppServiceHelper.getAllHRAppIds();
                // Removing the non-extension apps from all HR app ids leaves the extension HR
                // apps, and the entity must belong to one of those. Example: appId in neither set
                // with route "hr" gives "not hr entity", while the same appId with route "secd"
                // gives isCreate true.
                allHrAppSet.removeAll(hrAppSet);
                if (!allHrAppSet.contains(appId) && !StringUtils.equals(DBROUTE_SECD, dbRouteKey)) {
                    return MsResponse.error("500", "this entity is not hr entity.").buildMap();
                }
                return MsResponse.error("200", "").put("isCreate", true).buildMap();
            }
            // A single record is returned whatever its number.
            if (bizTaskEntityDyColl.size() == 1) {
                DynamicObject returnDy = bizTaskEntityDyColl.get(0);
                return bizTaskEntitySuccessResponse(returnDy);
            }

            // Among several records the one numbered like the entity's biz app wins; with no match
            // the first record is used.
            Optional<DynamicObject> findDyOp = bizTaskEntityDyColl.stream()
                    .filter(bizTaskEntityDy -> StringUtils.equals(bizTaskEntityDy.getString("number"), bizAppNumber)).findFirst();
            if (findDyOp.isPresent()) {
                DynamicObject returnDy = findDyOp.get();
                return bizTaskEntitySuccessResponse(returnDy);
            }
            DynamicObject returnDy = bizTaskEntityDyColl.get(0);
            return bizTaskEntitySuccessResponse(returnDy);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            return MsResponse.error("500", "this entity has exception.").buildMap();
        }
    }

    /**
     * Both names come from the chosen record's taskentity and taskhistoryentity fields.
     */
    private Map<String, Object> bizTaskEntitySuccessResponse(DynamicObject returnDy) {
        return MsResponse.ok().put("taskentity", returnDy.getString("taskentity"))
                .put("taskhistoryentity", returnDy.getString("taskhistoryentity")).buildMap();
    }

    @Override
    public Map<String, Object> saveBizTaskEntity(String taskEntityNumber, String taskHisEntityNumber) {
        try {
            // Checks run in this order: both numbers present, distinct, stored in the database,
            // same biz app, same route, and inheriting from the expected base forms.
            if (StringUtils.isEmpty(taskEntityNumber) || StringUtils.isEmpty(taskHisEntityNumber)) {
                return MsResponse.error("500", "this entity isEmpty.").buildMap();
            }
            if (StringUtils.equals(taskEntityNumber, taskHisEntityNumber)) {
                return MsResponse.error("500", "this entity is same entityNumber.").buildMap();
            }
            MainEntityType taskEntityType = MetadataServiceHelper.getDataEntityType(taskEntityNumber);
            MainEntityType taskHisEntityType = MetadataServiceHelper.getDataEntityType(taskHisEntityNumber);
            if (taskEntityType.isDbIgnore() || taskHisEntityType.isDbIgnore()) {
                return MsResponse.error("500", "this entity isDbIgnore.").buildMap();
            }
            if (!StringUtils.equals(taskEntityType.getBizAppNumber(), taskHisEntityType.getBizAppNumber())) {
                return MsResponse.error("500", "this entity is not same appNumber.").buildMap();
            }
            if (!StringUtils.equals(taskEntityType.getDBRouteKey(), taskHisEntityType.getDBRouteKey())) {
                return MsResponse.error("500", "this entity is not same dbRoute.").buildMap();
            }
            // The task entity must inherit from the first fixed form design id and the history
            // entity from the second, so passing the pair in swapped order fails here.
            if (!taskEntityType.getInheritPath().contains(ALLOW_TASK_META_FORMDESIGNID)
                    || !taskHisEntityType.getInheritPath().contains(ALLOW_TASKHIS_META_FORMDESIGNID)) {
                return MsResponse.error("500", "this entity is not extend hbp.").buildMap();
            }
            String bizAppNumber = taskEntityType.getBizAppNumber();
            String dbRouteKey = taskEntityType.getDBRouteKey();
            DynamicObjectCollection bizTaskEntityDyColl = BizTaskEntityService.getInstance().queryBizTaskEntityByRoute(dbRouteKey);
            // This unlocked check returns the existing record's id, so the common case never takes
            // the lock.
            if (!bizTaskEntityDyColl.isEmpty()) {
                return existsDataSussessResponse(bizTaskEntityDyColl, bizAppNumber);
            }
            return saveBizTaskEntity(dbRouteKey, bizAppNumber, taskEntityType, taskHisEntityType);
        } catch (Exception e) {
            return MsResponse.error("500", "this entity is save method fail.").buildMap();
        }
    }

    /**
     * Expects types already validated by the two-string overload. The lock name is the prefix plus
     * the route, so saves for the same route are serialized while different routes do not block
     * each other.
     */
    public Map<String, Object> saveBizTaskEntity(String dbRouteKey, String bizAppNumber, MainEntityType taskEntityType,
            MainEntityType taskHisEntityType) {
        try (DLock lock = DLock.create(SAVE_LOCK_PREFIX + dbRouteKey)) {
            // tryLock does not wait; if another request holds the lock this returns the "save
            // lock" error, and the caller has to retry.
            if (lock.tryLock()) {
                DynamicObjectCollection bizTaskEntityDyColl =
                        BizTaskEntityService.getInstance().queryBizTaskEntityByRoute(dbRouteKey);
                // Checked again under the lock because another request may have saved between the
                // unlocked check and acquiring the lock; without this a route could end up with
                // duplicate records.
                if (!bizTaskEntityDyColl.isEmpty()) {
                    return existsDataSussessResponse(bizTaskEntityDyColl, bizAppNumber);
                }
                Long successPkId = BizTaskEntityService.getInstance().saveBizTaskEntity(taskEntityType, taskHisEntityType);
                return MsResponse.ok().put("successId", successPkId).buildMap();
            }
            return MsResponse.error("500", "this entity is save lock.").buildMap();
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            return MsResponse.error("500", "this entity is save fail.").buildMap();
        }
    }

    /**
     * Uses the same record choice as the query path but returns the record id. Example: records
     * numbered [a, b] and bizAppNumber b returns b's id, while bizAppNumber c returns a's id.
     */
    private Map<String, Object> existsDataSussessResponse(DynamicObjectCollection bizTaskEntityDyColl, String bizAppNumber) {
        DynamicObject returnDy = bizTaskEntityDyColl.get(0);
        if (bizTaskEntityDyColl.size() > 1) {
            Optional<DynamicObject> findDyOp = bizTaskEntityDyColl.stream()
                    .filter(bizTaskEntityDy -> StringUtils.equals(bizTaskEntityDy.getString("number"), bizAppNumber)).findFirst();
            if (findDyOp.isPresent()) {
                returnDy = findDyOp.get();
            }
        }
        return MsResponse.ok().put("successId", returnDy.getLong("id")).buildMap();
    }

}
