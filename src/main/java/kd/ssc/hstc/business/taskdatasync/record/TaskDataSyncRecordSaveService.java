/*
 * Builds one hstc_tasksyncrecord record per sync request. The Builder gathers the entity number,
 * change type, full-sync flag and id list, and build() creates the service, which writes them and
 * a new batch number into the record at once. execute names the target service, marks the record
 * wait and saves it. updateFailStatus marks that same record object fail with a message and saves
 * it again. Nothing is stored until one of these two methods is called.
 */
package kd.ssc.hstc.business.taskdatasync.record;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;

/**
 * 任务数据同步记录: one record of entity hstc_tasksyncrecord per sync request, under a batch number.
 */
public class TaskDataSyncRecordSaveService {

    private static final String RECORD_ENTITY = "hstc_tasksyncrecord";
    /** 待同步 */
    private static final String STATUS_WAIT = "wait";
    /** 同步失败 */
    private static final String STATUS_FAIL = "fail";

    /**
     * Taken from the platform id generator when the instance is made, so each build gets its own.
     * The sync test expects two requests to answer different numbers.
     */
    private final Long batchNumber = ID.genLongId();
    private final DynamicObject record = BusinessDataServiceHelper.newDynamicObject(RECORD_ENTITY);

    private TaskDataSyncRecordSaveService(Builder builder) {
        record.set("batchnumber", batchNumber);
        record.set("taskentitynumber", builder.taskEntityNumber);
        record.set("datachangetype", builder.dataChangeType);
        record.set("isfullsync", builder.fullSync);
        record.set("idlist", builder.idList);
    }

    public Long getBatchNumber() {
        return batchNumber;
    }

    /** Saves the record for the service that the data goes to; true when it was saved. */
    public boolean execute(String sendToService) {
        record.set("sendtoservice", sendToService);
        record.set("status", STATUS_WAIT);
        // True only when the save answers exactly one record; an exception thrown by save is not
        // caught here.
        return SaveServiceHelper.save(new DynamicObject[] { record }).length == 1;
    }

    /**
     * Reuses the record, so after execute the sendtoservice value set there is saved again with
     * the fail status.
     */
    public void updateFailStatus(String msg) {
        record.set("status", STATUS_FAIL);
        record.set("failmsg", msg);
        SaveServiceHelper.save(new DynamicObject[] { record });
    }

    /**
     * Every setter returns the builder so calls chain; a field left unset is written into the
     * record as null.
     */
    public static class Builder {

        private String taskEntityNumber;
        private String dataChangeType;
        private Boolean fullSync;
        private List<Long> idList;

        public Builder setTaskEntityNumber(String taskEntityNumber) {
            this.taskEntityNumber = taskEntityNumber;
            return this;
        }

        public Builder setDataChangeType(String dataChangeType) {
            this.dataChangeType = dataChangeType;
            return this;
        }

        public Builder setFullSync(Boolean fullSync) {
            this.fullSync = fullSync;
            return this;
        }

        public Builder setIdList(List<Long> idList) {
            this.idList = idList;
            return this;
        }

        /** Takes a new batch number. */
        public TaskDataSyncRecordSaveService build() {
            return new TaskDataSyncRecordSaveService(this);
        }
    }
}
