/*
 * Tests HSTCBizTaskEntityServiceImpl against metadata registered once in the static block: three
 * biz apps (hrdef, the extended hrext and fi) and entity types, each given a route, an app and an
 * inherit path. The saveBizTaskEntity tests cover success, a repeated save, refused pairs and a
 * held lock. The queryBizTaskEntity test covers the message or isCreate flag that each kind of
 * entity gets when no pair is saved on its route.
 */
package kd.ssc.hstc.service;

import static kd.ssc.hstc.example.ContainerExample.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dlock.DLock;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.MetadataServiceHelper;

class HSTCBizTaskEntityServiceImplTest {

    /**
     * Inherit paths given to the task and history types. An accepted pair has TASK on its task
     * entity and HISTORY on its history entity; swapping them is refused.
     */
    private static final String TASK = "47IEG6E1M0HI";
    private static final String HISTORY = "47ITBG15VOWO";

    private final HSTCBizTaskEntityServiceImpl service = new HSTCBizTaskEntityServiceImpl();

    static {
        // A type's app must match a seeded number: lost_bill's app "lost" matches none.
        // ignored_bill is built with true as the fourth argument, and the query test expects it to
        // be refused as isDbIgnore.
        save("bos_devportal_bizapp", "id", "901", "number", "hrdef", "bizcloud", "hr");
        save("bos_devportal_bizapp", "id", "902", "number", "hrext", "bizcloud", "hr", "extended", true);
        save("bos_devportal_bizapp", "id", "903", "number", "fi", "bizcloud", "fi");
        type("t_task", "rt", "hrext", TASK);
        type("t_his", "rt", "hrext", HISTORY);
        type("l_task", "locked", "hrext", TASK);
        type("l_his", "locked", "hrext", HISTORY);
        type("ext_bill", "r_ext", "hrext", "");
        type("def_bill", "r_def", "hrdef", "");
        type("secd_bill", "secd", "hrdef", "");
        type("fi_bill", "r_fi", "fi", "");
        type("fi_secd_bill", "secd", "fi", "");
        type("lost_bill", "r_lost", "lost", "");
        MetadataServiceHelper.register(new MainEntityType("ignored_bill", "r_ign", "hrext", true, ""));
    }

    private static void type(String name, String route, String app, String inheritPath) {
        MetadataServiceHelper.register(new MainEntityType(name, route, app, false, inheritPath));
    }

    private static void assertMsg(String msg, Map<String, Object> answer) {
        assertEquals(false, answer.get("success"));
        assertEquals(msg, answer.get("msg"));
    }

    private static Object data(Map<String, Object> answer, String key) {
        return ((Map<String, Object>)answer.get("data")).get(key);
    }

    @Test
    void saveBizTaskEntityRegistersOnePairPerRoute() {
        Map<String, Object> saved = service.saveBizTaskEntity("t_task", "t_his");
        assertEquals(true, saved.get("success"));
        assertNotNull(data(saved, "successId"));
        // A second save of the same pair answers the same successId, so route rt keeps one pair
        // rather than gaining a second record.
        assertEquals(data(saved, "successId"), data(service.saveBizTaskEntity("t_task", "t_his"), "successId"));

        Map<String, Object> query = service.queryBizTaskEntity("t_task");
        assertEquals("t_task", data(query, "taskentity"));
        assertEquals("t_his", data(query, "taskhistoryentity"));
    }

    @Test
    void saveBizTaskEntityRefusesBadPairsAndAHeldLock() {
        assertMsg("this entity is not extend hbp.", service.saveBizTaskEntity("t_his", "t_task"));
        assertMsg("this entity isEmpty.", service.saveBizTaskEntity("", "t_his"));
        // Holding the lock named BIZTASKENTITYLOCK_ plus the route "locked" makes the save refuse.
        // Once try-with-resources releases the lock, the same pair saves.
        try (DLock lock = DLock.create("BIZTASKENTITYLOCK_locked")) {
            assertTrue(lock.tryLock());
            assertMsg("this entity is save lock.", service.saveBizTaskEntity("l_task", "l_his"));
        }
        assertEquals(true, service.saveBizTaskEntity("l_task", "l_his").get("success"));
    }

    @Test
    void queryBizTaskEntityWithoutRecordTellsWhetherOneMayBeCreated() {
        // ext_bill belongs to the extended hrext app, so with no pair on r_ext the answer is ok
        // with isCreate true. Types on route secd get isCreate true even in hrdef and fi, which
        // are refused on their other routes.
        Map<String, Object> create = service.queryBizTaskEntity("ext_bill");
        assertEquals("200", create.get("errCode"));
        assertEquals(true, data(create, "isCreate"));
        assertMsg("this entity is hr default app.", service.queryBizTaskEntity("def_bill"));
        assertEquals(true, data(service.queryBizTaskEntity("secd_bill"), "isCreate"));
        assertMsg("this entity is not hr entity.", service.queryBizTaskEntity("fi_bill"));
        assertEquals(true, data(service.queryBizTaskEntity("fi_secd_bill"), "isCreate"));
        assertMsg("this entity has not biz, bizAppNumber: lost", service.queryBizTaskEntity("lost_bill"));
        assertMsg("this entity isDbIgnore.", service.queryBizTaskEntity("ignored_bill"));
        // An entity number with no registered type gets the general exception message.
        assertMsg("this entity has exception.", service.queryBizTaskEntity("no_such_bill"));
    }
}
