package kd.ssc.hstc.business.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 共享任务 业务服务
 */
public class TaskService {

    private static final TaskService INSTANCE = new TaskService();

    public static TaskService getInstance() {
        return INSTANCE;
    }

    /**
     * The bill id of a processing task (task_task), or else of an ended one (task_taskhistory);
     * null when there is no such task.
     */
    public String queryRealBillId(Long taskId, Boolean processingTask) {
        String entityName = Boolean.TRUE.equals(processingTask) ? "task_task" : "task_taskhistory";
        DynamicObject task = QueryServiceHelper.queryOne(entityName, "billid",
                new QFilter[] { new QFilter("id", "=", taskId) });
        return task == null ? null : task.getString("billid");
    }
}
