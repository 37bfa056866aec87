/*
 * Entry point for task data sync requests passed as a parameter map. validateParam checks the map
 * and also rewrites it in place, defaulting isFullSync to false and converting idList to Longs, so
 * syncData reads its values only after validation. syncData then builds a
 * TaskDataSyncRecordSaveService and takes its batch number. It executes the service against
 * sendToService and maps the outcome to a response carrying that batch number. If an exception
 * occurs after the service was built, the record is marked failed.
 */
package kd.ssc.hstc.service;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.ssc.hstc.business.taskdatasync.record.TaskDataSyncRecordSaveService;
import kd.ssc.hstc.common.mservice.resp.MsResponse;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.math.NumberUtils;

public class SSCTaskSyncDataServiceImpl implements ISSCTaskSyncDataService {

    private static final Log LOG = LogFactory.getLog(SSCTaskSyncDataServiceImpl.class);

    /** 允许同步的任务实体标识 */
    private static final Set<String> ALLOW_TASK_ENTITYNUMBER = ImmutableSetUtil.of("task_task", "task_taskhistory");
    /** 允许的数据变化类型 新增 修改 删除*/
    private static final Set<String> ALLOW_DATA_CHANGE_TYPE = ImmutableSetUtil.of("insert", "update", "delete");

    @Override
    public Map<String, Object> syncData(Map<String, Object> map) {
        long start = System.currentTimeMillis();
        // Declared outside the try so the catch block can mark the record failed; it stays null if
        // validation or building throws.
        TaskDataSyncRecordSaveService taskDataSyncRecordSaveService = null;
        try {
            LOG.info("SSCTaskSyncDataServiceImpl syncData start. ");

            // A null result means the map is valid; by now the map has also been normalized.
            MsResponse validateResponse = validateParam(map);
            if (validateResponse != null) {
                return validateResponse.buildMap();
            }
            String taskEntityNumber = MapUtils.getString(map, "taskEntityNumber");
            Boolean isFullSync = MapUtils.getBoolean(map, "isFullSync");
            String dataChangeType = MapUtils.getString(map, "dataChangeType");
            // In incremental mode validation has already replaced this list with Longs; in full
            // sync it is passed on as the caller supplied it, possibly null.
            List<Long> idList = (List<Long>)MapUtils.getObject(map, "idList");
            String sendToService = MapUtils.getString(map, "sendToService");
            LOG.info("SSCTaskSyncDataServiceImpl syncData param taskEntityNumber:{}, isFullSync:{}, dataChangeType:{}",
                    taskEntityNumber, isFullSync, dataChangeType);

            taskDataSyncRecordSaveService = new TaskDataSyncRecordSaveService.Builder().setTaskEntityNumber(taskEntityNumber)
                    .setDataChangeType(dataChangeType).setFullSync(isFullSync).setIdList(idList).build();
            // Read before execute so both the success and the failure response report the same
            // batch number.
            Long batchNumber = taskDataSyncRecordSaveService.getBatchNumber();

            boolean executeResult = taskDataSyncRecordSaveService.execute(sendToService);
            if (executeResult) {
                return MsResponse.ok().put("batchNumber", batchNumber).buildMap();
            }
            // A false result without an exception still returns 500 with the batch number; the
            // record is not marked failed on this path.
            String errMsg = String.format("SSCTaskSyncDataServiceImpl syncData saveRecord fail:%s", batchNumber);
            LOG.info(errMsg);
            return MsResponse.error("500", errMsg).put("batchNumber", batchNumber).buildMap();

        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            // Failures before the service was built only return the exception message.
            if (taskDataSyncRecordSaveService != null) {
                taskDataSyncRecordSaveService.updateFailStatus("SSCTaskSyncDataServiceImpl fail");
            }
            return MsResponse.error("500", e.getMessage()).buildMap();
        } finally {
            // Runs on every path, including an early return from validation, so the logged
            // duration covers the whole call.
            LOG.info("SSCTaskSyncDataServiceImpl syncData end. use time:{} ms.", System.currentTimeMillis() - start);
        }
    }

    private MsResponse validateParam(Map<String, Object> map) {
        // Errors are collected rather than returned at the first one, so a single response lists
        // every problem.
        StringBuilder errMsgBuilder = new StringBuilder();
        String taskEntityNumber = MapUtils.getString(map, "taskEntityNumber");
        if (StringUtils.isEmpty(taskEntityNumber)) {
            errMsgBuilder.append(ResManager.loadKDString("同步任务实体不为空。", "SSCTaskSyncDataServiceImpl_0", "ssc-hstc-mservice"));
        } else if (!ALLOW_TASK_ENTITYNUMBER.contains(taskEntityNumber)) {
            errMsgBuilder.append(ResManager.loadKDString("不支持的同步任务实体。", "SSCTaskSyncDataServiceImpl_1", "ssc-hstc-mservice"));
        }

        Boolean isFullSync = MapUtils.getBoolean(map, "isFullSync");
        // A missing isFullSync is written back as false, so the incremental checks below apply.
        if (isFullSync == null) {
            isFullSync = false;
            map.put("isFullSync", isFullSync);
        }
        // 全量同步 数据变化类型和ID集合 不需要传参
        if (!isFullSync) {
            String dataChangeType = MapUtils.getString(map, "dataChangeType");
            if (StringUtils.isEmpty(dataChangeType)) {
                errMsgBuilder.append(ResManager.loadKDString("数据变化类型不为空。", "SSCTaskSyncDataServiceImpl_2", "ssc-hstc-mservice"));
            } else if (!ALLOW_DATA_CHANGE_TYPE.contains(dataChangeType)) {
                errMsgBuilder.append(ResManager.loadKDString("不支持的数据变化类型。", "SSCTaskSyncDataServiceImpl_3", "ssc-hstc-mservice"));
            }

            List<Object> idObjList = (List<Object>)map.get("idList");
            if (CollectionUtils.isEmpty(idObjList)) {
                errMsgBuilder.append(ResManager.loadKDString("数据变化ID集合不为空。", "SSCTaskSyncDataServiceImpl_4", "ssc-hstc-mservice"));
            } else {
                // 将ID统一转换为Long
                List<Long> idList =
                    idObjList.stream().map(idObj -> NumberUtils.toLong(String.valueOf(idObj))).collect(Collectors.toList());
                // Putting the converted list back into the map is what lets syncData cast idList
                // to List<Long>.
                map.put("idList", idList);
            }
        }

        if (errMsgBuilder.length() > 0) {
            // All collected messages go back as one error response.
            return MsResponse.error(errMsgBuilder.toString());
        }
        return null;
    }

}
