/*
 * Stand-in for the shared task application's task service, reached through DispatchServiceHelper.
 * It works on the task_task records of the stand-in database (billid, billtype = the bill's entity
 * number, personid, pooltype) and answers maps of success, errCode, msg and data.
 */
package kd.ssc.task.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;

public class ITaskService {

    /** For each {entityNumber, billId} of list: the bill id and the taskList of its tasks. */
    public Map<String, Object> taskQueryByBillId(Map<String, Object> param) {
        List<Map<String, Object>> billTaskMapList = new ArrayList<>();
        for (Map<String, Object> bill : list(param)) {
            Object billId = bill.get("billId");
            Object entityNumber = bill.get("entityNumber");
            if (billId == null || entityNumber == null) {
                return answer(false, "billId and entityNumber are required.", null);
            }
            List<Map<String, Object>> taskList = new ArrayList<>();
            for (DynamicObject task : QueryServiceHelper.query("task_task", "id,personid,pooltype",
                    new QFilter[] { new QFilter("billid", "=", billId), new QFilter("billtype", "=", entityNumber) })) {
                Map<String, Object> taskMap = new HashMap<>();
                taskMap.put("taskId", task.get("id"));
                taskMap.put("personId", task.get("personid"));
                taskMap.put("poolType", task.get("pooltype"));
                taskList.add(taskMap);
            }
            Map<String, Object> billTaskMap = new HashMap<>();
            billTaskMap.put("billId", billId);
            billTaskMap.put("taskList", taskList);
            billTaskMapList.add(billTaskMap);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("billTaskMapList", billTaskMapList);
        return answer(true, null, data);
    }

    /** Removes the tasks {taskId, currentPersonId} of list. */
    public Map<String, Object> taskDeleteByTaskId(Map<String, Object> param) {
        if (list(param).stream().anyMatch(entry -> entry.get("currentPersonId") == null)) {
            return answer(false, "currentPersonId is required.", null);
        }
        SaveServiceHelper.delete("task_task", new QFilter[] { new QFilter("id", "in", taskIds(param)) });
        return answer(true, null, null);
    }

    /** Ends the tasks {taskId, currentPersonId, operatorId} of list: they move to task_taskhistory. */
    public Map<String, Object> taskApproveByTerminate(Map<String, Object> param) {
        if (list(param).stream().anyMatch(entry -> entry.get("operatorId") == null)) {
            return answer(false, "operatorId is required.", null);
        }
        for (Map<String, Object> entry : list(param)) {
            DynamicObject task = QueryServiceHelper.queryOne("task_task", "id,billid,billtype,personid,pooltype",
                    new QFilter[] { new QFilter("id", "=", entry.get("taskId")) });
            if (task != null) {
                DynamicObject history = BusinessDataServiceHelper.newDynamicObject("task_taskhistory");
                for (String field : new String[] { "id", "billid", "billtype", "personid", "pooltype" }) {
                    history.set(field, task.get(field));
                }
                history.set("operatorid", entry.get("operatorId"));
                SaveServiceHelper.save(new DynamicObject[] { history });
            }
        }
        SaveServiceHelper.delete("task_task", new QFilter[] { new QFilter("id", "in", taskIds(param)) });
        return answer(true, null, null);
    }

    private static List<Map<String, Object>> list(Map<String, Object> param) {
        return (List<Map<String, Object>>)param.get("list");
    }

    private static List<Object> taskIds(Map<String, Object> param) {
        return list(param).stream().map(entry -> entry.get("taskId")).collect(Collectors.toList());
    }

    private static Map<String, Object> answer(boolean success, String msg, Map<String, Object> data) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("success", success);
        answer.put("errCode", success ? "200" : "500");
        answer.put("msg", msg);
        answer.put("data", data);
        return answer;
    }
}
