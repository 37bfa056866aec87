/*
 * Tests TaskServiceImpl one job at a time against task_task, task_taskhistory and
 * hstc_usergroupmember records saved through ContainerExample's helpers. Each test uses its own
 * task, bill, user and center ids, so no test reads rows that another test seeded.
 */
package kd.ssc.hstc.service;

import static kd.ssc.hstc.example.ContainerExample.map;
import static kd.ssc.hstc.example.ContainerExample.record;
import static kd.ssc.hstc.example.ContainerExample.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

class TaskServiceImplTest {

    private final TaskServiceImpl service = new TaskServiceImpl();

    /**
     * The answer's data map, through an unchecked cast.
     */
    private static Map<String, Object> data(Map<String, Object> answer) {
        return (Map<String, Object>)answer.get("data");
    }

    @Test
    void terminateOrDeleteTaskDeletesPoolZeroAndTerminatesPoolOne() {
        // The pool type "0" task is deleted outright and leaves no history. The pool type "1" task
        // moves to task_taskhistory, carrying the operatorId from the third argument.
        save("task_task", "id", 11L, "billid", 1001L, "billtype", "E", "personid", 7L, "pooltype", "0");
        save("task_task", "id", 12L, "billid", 1001L, "billtype", "E", "personid", 8L, "pooltype", "1");

        Map<String, Object> answer = service.terminateOrDeleteTask("E", Collections.singletonMap(1001L, new HashMap<>()),
                Collections.singletonMap("operatorId", 99L));

        assertEquals(true, answer.get("success"));
        QFilter[] task11 = { new QFilter("id", "=", 11L) };
        QFilter[] task12 = { new QFilter("id", "=", 12L) };
        assertNull(QueryServiceHelper.queryOne("task_task", "id", task11));
        assertNull(QueryServiceHelper.queryOne("task_taskhistory", "id", task11));
        assertNull(QueryServiceHelper.queryOne("task_task", "id", task12));
        assertEquals(99L, QueryServiceHelper.queryOne("task_taskhistory", "operatorid", task12).get("operatorid"));
    }

    @Test
    void terminateOrDeleteTaskWithoutTasksOrWithAFailedQuery() {
        // Bill 1009 has no task, which answers success true with a message rather than an error. A
        // null entity number instead fails the required-parameter check.
        Map<String, Object> none = service.terminateOrDeleteTask("E", Collections.singletonMap(1009L, new HashMap<>()),
                new HashMap<>());
        assertEquals(true, none.get("success"));
        assertEquals("That is not task need terminateOrDelete", none.get("msg"));

        Map<String, Object> failed = service.terminateOrDeleteTask(null, Collections.singletonMap(1009L, new HashMap<>()),
                new HashMap<>());
        assertEquals(false, failed.get("success"));
        assertEquals("billId and entityNumber are required.", failed.get("msg"));
    }

    @Test
    void terminateOrDeleteTaskAnswersAFailedDeleteOrTerminate() {
        // With an empty paramMap, deleting the pool "0" task fails on currentPersonId and
        // terminating the pool "1" task fails on operatorId. Both come back as success false, not
        // as exceptions.
        save("task_task", "id", 13L, "billid", 1003L, "billtype", "E", "personid", 7L, "pooltype", "0");
        save("task_task", "id", 14L, "billid", 1004L, "billtype", "E", "personid", 8L, "pooltype", "1");

        Map<String, Object> deleteFailed = service.terminateOrDeleteTask("E", Collections.singletonMap(1003L, new HashMap<>()),
                new HashMap<>());
        assertEquals(false, deleteFailed.get("success"));
        assertEquals("currentPersonId is required.", deleteFailed.get("msg"));

        Map<String, Object> terminateFailed = service.terminateOrDeleteTask("E", Collections.singletonMap(1004L, new HashMap<>()),
                new HashMap<>());
        assertEquals(false, terminateFailed.get("success"));
        assertEquals("operatorId is required.", terminateFailed.get("msg"));
    }

    @Test
    void queryTaskRealBillIdReadsProcessingOrEndedTasks() {
        save("task_task", "id", 31L, "billid", 3001L);
        save("task_taskhistory", "id", 32L, "billid", 3002L);

        // true reads task_task and false reads task_taskhistory. The bill id comes back as text,
        // and asking the table that lacks the task gives null rather than an error.
        assertEquals("3001", data(service.queryTaskRealBillId(31L, true)).get("realBillId"));
        assertEquals("3002", data(service.queryTaskRealBillId(32L, false)).get("realBillId"));
        assertNull(data(service.queryTaskRealBillId(31L, false)).get("realBillId"));
    }

    @Test
    void verifyBeforeCancelPendRefusesTasksWithTheAutomaticPendingOpinion() {
        DynamicObjectCollection pendingopinions = new DynamicObjectCollection();
        pendingopinions.add(record("pendingopinions", "fbasedataid", record("bd_pendingopinion", "id", 1950795026489448448L)));
        // Task 21 holds the pending opinion with id 1950795026489448448 through fbasedataid; task
        // 22 holds no pending opinion.
        save("task_task", "id", 21L, "pendingopinions", pendingopinions);
        save("task_task", "id", 22L);

        Map<String, Object> refused = service.verifyBeforeCancelPend(Arrays.asList(21L, 22L), new HashMap<>());
        // success is the String "false" here, and only the refused ids are in failIds. cancelType
        // autoCancel lets the same tasks pass, but ids with no task (28, 29) fail even then.
        assertEquals("false", refused.get("success"));
        assertEquals(Arrays.asList(21L), refused.get("failIds"));

        assertEquals("true", service.verifyBeforeCancelPend(Arrays.asList(21L, 22L),
                Collections.singletonMap("cancelType", "autoCancel")).get("success"));
        assertEquals("true", service.verifyBeforeCancelPend(Arrays.asList(22L), new HashMap<>()).get("success"));

        Map<String, Object> unknown = service.verifyBeforeCancelPend(Arrays.asList(28L, 29L),
                Collections.singletonMap("cancelType", "autoCancel"));
        assertEquals("false", unknown.get("success"));
        assertEquals(Arrays.asList(28L, 29L), unknown.get("failIds"));
    }

    @Test
    void queryCurrentDomainAnswersHrpro() {
        Map<String, Object> answer = service.queryCurrentDomain();
        assertEquals(true, answer.get("success"));
        assertEquals("200", answer.get("errCode"));
        // The data map holds only the entry domain=hrpro.
        assertEquals(Collections.singletonMap("domain", "hrpro"), data(answer));
    }

    @Test
    void checkUserGroupIsolationSkipsCentersWhoseGroupsLackTheUser() {
        save("hstc_usergroupmember", "sscid", 100L, "userid", 5L);
        save("hstc_usergroupmember", "sscid", 200L, "userid", 6L);

        // User 5 is a member only under center 100, so center 100 gets isSkipUserGroupIsolation
        // false and center 200 gets true. The data is keyed by center id as a String, each value a
        // one-entry map.
        Map<String, Object> data = data(service.checkUserGroupIsolation(map("userId", 5L, "sscIds", Arrays.asList(100L, 200L))));

        assertEquals(Collections.singletonMap("isSkipUserGroupIsolation", false), data.get("100"));
        assertEquals(Collections.singletonMap("isSkipUserGroupIsolation", true), data.get("200"));
    }

    @Test
    void checkLicenseAnswersTheRefusal() {
        // User 5 is refused a licence here, and the platform's refusal text comes through
        // unchanged as cancelMessage.
        Map<String, Object> data = data(service.checkLicense(map("userId", 5L, "metaNumber", "hstc_taskcenter")));

        assertEquals(false, data.get("hasLicense"));
        assertEquals("User 5 has no licence for form hstc_taskcenter.", data.get("cancelMessage"));
        assertNotNull(data.get("title"));
        assertNotNull(data.get("detail"));
        assertNotNull(data.get("cancelFormShowParameter"));
    }
}
