/*
 * Tests SSCTaskSyncDataServiceImpl.syncData. A valid request is stored as an hstc_tasksyncrecord
 * row, found again by the batch number in the answer's data. An invalid request answers success
 * false, with one message for each bad parameter joined into one text.
 */
package kd.ssc.hstc.service;

import static kd.ssc.hstc.example.ContainerExample.map;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

class SSCTaskSyncDataServiceImplTest {

    private final SSCTaskSyncDataServiceImpl service = new SSCTaskSyncDataServiceImpl();

    private static Object batchNumber(Map<String, Object> answer) {
        assertEquals(true, answer.get("success"));
        return ((Map<String, Object>)answer.get("data")).get("batchNumber");
    }

    @Test
    void syncDataRecordsTheRequest() {
        // The idList mixes the text "1" and the Integer 2, and the stored idlist is [1L, 2L], so
        // each id becomes a Long. sendToService is stored as given.
        Object batchNumber = batchNumber(service.syncData(map("taskEntityNumber", "task_task", "dataChangeType", "update",
                "idList", Arrays.asList("1", 2), "sendToService", "x")));

        DynamicObject record = QueryServiceHelper.queryOne("hstc_tasksyncrecord", "idlist,sendtoservice",
                new QFilter[] { new QFilter("batchnumber", "=", batchNumber) });
        assertEquals(Arrays.asList(1L, 2L), record.get("idlist"));
        assertEquals("x", record.get("sendtoservice"));

        // A full sync passes no change type and no ids and still succeeds, with a batch number of
        // its own.
        Object fullSyncBatchNumber = batchNumber(service.syncData(map("taskEntityNumber", "task_taskhistory", "isFullSync", true)));
        assertNotNull(fullSyncBatchNumber);
        assertNotEquals(batchNumber, fullSyncBatchNumber);
    }

    @Test
    void syncDataListsEveryInvalidParameter() {
        Map<String, Object> answer = service.syncData(map("taskEntityNumber", "foo"));
        assertEquals(false, answer.get("success"));
        String msg = (String)answer.get("msg");
        assertTrue(msg.contains("不支持的同步任务实体。") && msg.contains("数据变化类型不为空。") && msg.contains("数据变化ID集合不为空。"), msg);

        // Messages come in parameter order, entity number before change type. The ids are valid
        // here, so no id message is added; "upsert" is not a supported change type.
        assertEquals("同步任务实体不为空。不支持的数据变化类型。",
                service.syncData(map("dataChangeType", "upsert", "idList", Arrays.asList(1L))).get("msg"));
    }
}
