/*
 * Seeds two biz apps, two registered entity types, three task_task rows and a user group
 * membership, then builds the three service implementations and prints each job's answer map.
 * Seeding comes first because the jobs read these records. The public helpers map, record and save
 * turn alternating key/value arguments into a map, an unsaved record and a saved record, and the
 * tests import them to seed their own data.
 */
package kd.ssc.hstc.example;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.ssc.hstc.service.HSTCBizTaskEntityServiceImpl;
import kd.ssc.hstc.service.SSCTaskSyncDataServiceImpl;
import kd.ssc.hstc.service.TaskServiceImpl;

/**
 * Does the container's part: gives the stand-ins a little data, creates the three services and
 * calls each of the nine jobs once.
 */
public class ContainerExample {

    public static void main(String[] args) {
        save("bos_devportal_bizapp", "id", "1", "number", "hrcs", "bizcloud", "hr");
        save("bos_devportal_bizapp", "id", "2", "number", "hrext", "bizcloud", "hr", "extended", true);
        MetadataServiceHelper.register(new MainEntityType("hrext_task", "hrext", "hrext", false, "47IEG6E1M0HI"));
        MetadataServiceHelper.register(new MainEntityType("hrext_taskhis", "hrext", "hrext", false, "47ITBG15VOWO"));
        // Task 21 holds this pending opinion record through fbasedataid; TaskServiceImplTest
        // expects verifyBeforeCancelPend to refuse a task holding it.
        DynamicObject autoPend = record("bd_pendingopinion", "id", 1950795026489448448L);
        DynamicObjectCollection pendingopinions = new DynamicObjectCollection();
        pendingopinions.add(record("pendingopinions", "fbasedataid", autoPend));
        // Tasks 11 and 12 share bill 1001. Per TaskServiceImplTest, job 1 deletes task 11 (pool
        // type "0") and terminates task 12 (pool type "1") into task_taskhistory with operatorid
        // 99.
        save("task_task", "id", 11L, "billid", 1001L, "billtype", "hrcs_bill", "personid", 7L, "pooltype", "0");
        save("task_task", "id", 12L, "billid", 1001L, "billtype", "hrcs_bill", "personid", 8L, "pooltype", "1");
        save("task_task", "id", 21L, "billid", 1002L, "billtype", "hrcs_bill", "pooltype", "1", "pendingopinions", pendingopinions);
        save("hstc_usergroupmember", "sscid", 100L, "userid", 5L);

        TaskServiceImpl taskService = new TaskServiceImpl();
        HSTCBizTaskEntityServiceImpl bizTaskEntityService = new HSTCBizTaskEntityServiceImpl();
        SSCTaskSyncDataServiceImpl syncDataService = new SSCTaskSyncDataServiceImpl();
        Map<String, Object> operator = new HashMap<>();
        operator.put("operatorId", 99L);
        print("1 terminateOrDeleteTask", taskService.terminateOrDeleteTask("hrcs_bill",
                Collections.singletonMap(1001L, new HashMap<>()), operator));
        // Runs after job 1 and passes false, so it reads task_taskhistory, where job 1 put task
        // 12.
        print("2 queryTaskRealBillId", taskService.queryTaskRealBillId(12L, false));
        print("3 verifyBeforeCancelPend", taskService.verifyBeforeCancelPend(Arrays.asList(21L), new HashMap<>()));
        print("4 queryCurrentDomain", taskService.queryCurrentDomain());
        print("5 checkUserGroupIsolation", taskService.checkUserGroupIsolation(map("userId", 5L, "sscIds", Arrays.asList(100L, 200L))));
        print("6 checkLicense", taskService.checkLicense(map("userId", 5L, "metaNumber", "hstc_taskcenter")));
        // Job 8 runs before job 7 so that the query of hrext_task finds the pair just saved.
        print("8 saveBizTaskEntity", bizTaskEntityService.saveBizTaskEntity("hrext_task", "hrext_taskhis"));
        print("7 queryBizTaskEntity", bizTaskEntityService.queryBizTaskEntity("hrext_task"));
        // The idList mixes the text "11" and the Long 12; SSCTaskSyncDataServiceImplTest shows
        // such ids stored as Longs.
        print("9 syncData", syncDataService.syncData(map("taskEntityNumber", "task_task", "dataChangeType", "update",
                "idList", Arrays.asList("11", 12L))));
    }

    private static void print(String job, Map<String, Object> answer) {
        System.out.println(job + ": " + answer);
    }

    /**
     * Reads the arguments as key, value, key, value. A key that is not a String fails the cast, an
     * odd count throws ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
     * For example map("a", 1, "b", 2) gives {a=1, b=2}.
     */
    public static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String)keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Sets every pair from map on a new unsaved record, so a repeated field keeps its last value.
     */
    public static DynamicObject record(String entityName, Object... keyValues) {
        DynamicObject record = new DynamicObject(entityName);
        map(keyValues).forEach(record::set);
        return record;
    }

    /**
     * Saves the built record as a one-element array.
     */
    public static void save(String entityName, Object... keyValues) {
        SaveServiceHelper.save(new DynamicObject[] { record(entityName, keyValues) });
    }
}
