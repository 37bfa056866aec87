/*
 * Answers each task center call as a map. The tests read success, errCode, msg and data from most
 * answers, but verifyBeforeCancelPend answers success as the text "true" or "false", with failIds
 * at the top level.
 */
package kd.ssc.hstc.service;

import java.util.Collection;
import java.util.Map;

/**
 * 任务中心 服务端接口
 */
public interface ITaskService {

    Map<String, Object> terminateOrDeleteTask(String entityNumber, Map<Long, Map<String, Object>> billIdMap,
            Map<String, Object> paramMap);

    Map<String, Object> queryTaskRealBillId(Long taskId, Boolean processingTask);

    Map<String, Object> verifyBeforeCancelPend(Collection<Long> taskIds, Map<String, Object> paramMap);

    Map<String, Object> queryCurrentDomain();

    Map<String, Object> checkUserGroupIsolation(Map<String, Object> paramsMap);

    Map<String, Object> checkLicense(Map<String, Object> paramsMap);
}
