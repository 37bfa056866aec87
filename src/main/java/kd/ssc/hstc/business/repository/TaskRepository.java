/*
 * Loads full task_task records through the platform's business data load, passing the fields,
 * filters, order and row limit through unchanged. Callers use the single instance from
 * getInstance.
 */
package kd.ssc.hstc.business.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 共享任务 数据访问
 */
public class TaskRepository {

    private static final String TASK_ENTITY = "task_task";

    private static final TaskRepository INSTANCE = new TaskRepository();

    public static TaskRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] loadTaskData(String fields, QFilter[] filters, String orderBy, int top) {
        return BusinessDataServiceHelper.load(TASK_ENTITY, fields, filters, orderBy, top);
    }
}
