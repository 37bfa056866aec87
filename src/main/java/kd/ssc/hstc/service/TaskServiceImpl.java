/*
 * Exposes task-center operations to remote callers, and each one answers with a plain map
 * response. terminateOrDeleteTask chains calls to the shared task service. It first queries tasks
 * by bill, then deletes tasks of pool type "0" and terminates tasks of pool type "1".
 * verifyBeforeCancelPend loads task records and refuses a manual cancel of pending when a task
 * carries one particular pending opinion. The other methods take results from other services (real
 * bill id, user-group isolation, license) and reshape them into response maps, mostly through
 * MsResponseHelper.callService.
 */
package kd.ssc.hstc.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.sdk.ssc.hstc.util.ObjectUtils;
import kd.ssc.hstc.business.repository.TaskRepository;
import kd.ssc.hstc.business.service.HstcLicenseService;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.business.servicehelper.SSCServiceHelper;
import kd.ssc.hstc.business.task.AppHomeService;
import kd.ssc.hstc.common.mservice.resp.MsResponse;
import kd.ssc.hstc.service.helper.MsResponseHelper;

/**
 * 任务中心 服务端接口
 *
 */
public class TaskServiceImpl implements ITaskService {

	/**
	 * One logger shared by all methods; it records inputs and intermediate results of each call.
	 */
	private static final Log LOG = LogFactory.getLog(TaskServiceImpl.class);

	@Override
	public Map<String, Object> terminateOrDeleteTask(String entityNumber, Map<Long, Map<String, Object>> billIdMap,
			Map<String, Object> paramMap) {
		LOG.info("------------terminateOrDeleteTask entityNumber:{} ------------", entityNumber);
		// All the work runs inside the first lambda; the second lambda turns any thrown exception
		// into an error map that carries the exception message.
		return MsResponseHelper.callService(() -> {
			// 根据单据id找到对应的任务数据列表
			Map<String, Object> queryParamMap = new HashMap<>();
			List<Map<String, Object>> queryList = new ArrayList<>();
			// Only the keys of billIdMap are used; each bill id becomes one query entry paired
			// with entityNumber.
			billIdMap.forEach((billId, currentPersonId) -> {
				Map<String, Object> map = new HashMap<>();
				map.put("entityNumber", entityNumber);
				map.put("billId", billId);
				queryList.add(map);
			});
			queryParamMap.put("list", queryList);
			Map<String, Object> queryResultMap = (Map<String, Object>)SSCServiceHelper.invokeSSCTaskService("ITaskService", "taskQueryByBillId", new Object[] { queryParamMap });
			// 校验是否执行成功
			if (!ObjectUtils.getBooleanValOfObject(queryResultMap.get("success"))) {
				return MsResponse.error().setMsg(String.valueOf(queryResultMap.get("msg"))).buildMap();
			} else {
				Map<String, Object> data = (Map<String, Object>)queryResultMap.get("data");
				// 解析返回数据，按任务池类型分出要删除（0）和要终止（1）的任务
				List<Map<String, Object>> billTaskMapList = (List<Map<String, Object>>)data.get("billTaskMapList");
				LOG.info("billTaskMapList.size():{}", billTaskMapList.size());
				if (billTaskMapList.isEmpty()) {
					return MsResponse.ok().buildMap();
				} else {
					// taskIdMap keeps each task's personId so that terminate entries carry the
					// task's own current person, while delete entries use operatorId. Example: a
					// task with id 5, personId 9 and poolType "1" becomes the terminate entry
					// {taskId 5, currentPersonId 9, operatorId taken from paramMap}.
					Map<Long, Long> taskIdMap = new HashMap<>();
					List<Long> taskIdsDelete = new ArrayList<>();
					List<Long> taskIdsTerminate = new ArrayList<>();
					for (Map<String, Object> billTaskMap : billTaskMapList) {
						List<Map<String, Object>> taskList = (List<Map<String, Object>>)billTaskMap.get("taskList");
						for (Map<String, Object> task : taskList) {
							Long taskId = ObjectUtils.getLongValOfObject(task.get("taskId"));
							Long personId = ObjectUtils.getLongValOfObject(task.get("personId"));
							taskIdMap.put(taskId, personId);
							String poolType = (String)task.get("poolType");
							// A poolType other than "0" or "1", including null, puts the task in
							// neither list, so that task is left untouched.
							if ("0".equals(poolType)) {
								taskIdsDelete.add(taskId);
							} else if ("1".equals(poolType)) {
								taskIdsTerminate.add(taskId);
							}
						}
					}
					// operatorId is read only when at least one task needs action; if both lists
					// are empty the result is still ok, with an explanatory msg.
					if (!taskIdsDelete.isEmpty() || !taskIdsTerminate.isEmpty()) {
						Long operatorId = ObjectUtils.getLongValOfObject(paramMap.get("operatorId"));
						if (!taskIdsDelete.isEmpty()) {
							Map<String, Object> deleteParamMap = new HashMap<>();
							List<Map<String, Object>> deleteList = new ArrayList<>();
							taskIdsDelete.forEach((taskId) -> {
								Map<String, Object> map = new HashMap<>();
								map.put("taskId", taskId);
								map.put("currentPersonId", operatorId);
								deleteList.add(map);
							});
							deleteParamMap.put("list", deleteList);
							// Deletion runs before termination. A failed response ends the call with
							// its msg as the error.
							Map<String, Object> deleteResultMap = (Map<String, Object>)SSCServiceHelper.invokeSSCTaskService("ITaskService", "taskDeleteByTaskId", new Object[] { deleteParamMap });
							LOG.info("deleteResultMap:{}", deleteResultMap);
							if (!ObjectUtils.getBooleanValOfObject(deleteResultMap.get("success"))) {
								return MsResponse.error().setMsg(String.valueOf(deleteResultMap.get("msg"))).buildMap();
							}
						}

						if (!taskIdsTerminate.isEmpty()) {
							Map<String, Object> terminateParamMap = new HashMap<>();
							List<Map<String, Object>> terminateList = new ArrayList<>();
							taskIdsTerminate.forEach((taskId) -> {
								Map<String, Object> map = new HashMap<>();
								map.put("taskId", taskId);
								map.put("currentPersonId", ObjectUtils.getLongValOfObject(taskIdMap.get(taskId)));
								map.put("operatorId", operatorId);
								terminateList.add(map);
							});
							terminateParamMap.put("list", terminateList);
							Map<String, Object> terminateResultMap = (Map<String, Object>)SSCServiceHelper.invokeSSCTaskService("ITaskService", "taskApproveByTerminate", new Object[] { terminateParamMap });
							LOG.info("terminateResultMap:{}", terminateResultMap);
							if (!ObjectUtils.getBooleanValOfObject(terminateResultMap.get("success"))) {
								return MsResponse.error().setMsg(String.valueOf(terminateResultMap.get("msg"))).buildMap();
							}
						}

						return MsResponse.ok().buildMap();
					} else {
						LOG.info("That is not task need terminateOrDelete");
						return MsResponse.ok().setMsg("That is not task need terminateOrDelete").buildMap();
					}
				}
			}
		}, (exception) -> {
			LOG.error(exception);
			return MsResponse.error().setMsg(exception.getMessage()).buildMap();
		});
	}

	@Override
	public Map<String, Object> queryTaskRealBillId(Long taskId, Boolean processingTask) {
		LOG.info("------------queryTaskRealBillId taskId:{}, processingTask:{} ------------", taskId, processingTask);
		return MsResponseHelper.callService(() -> {
			// The lookup is delegated to TaskService, and the result is exposed under the
			// realBillId key.
			String realBillId = TaskService.getInstance().queryRealBillId(taskId, processingTask);
			return MsResponse.ok().put("realBillId", realBillId).buildMap();
		});
	}

	@Override
	public Map<String, Object> verifyBeforeCancelPend(Collection<Long> taskIds, Map<String,Object> paramMap) {
		LOG.info("start kd.ssc.hstc.service.TaskServiceImpl.verifyBeforeCancelPend");

		QFilter qFilter = new QFilter("id", "in", taskIds);
		DynamicObject[] taskInfos = TaskRepository.getInstance().loadTaskData("id,pendingopinion,pendingopinions",
				new QFilter[] { qFilter }, null, -1);

		// The existence check comes before the autoCancel shortcut, so even an automatic cancel
		// fails when none of the ids match a task; in that case every requested id is listed as
		// failed.
		if (taskInfos == null || taskInfos.length == 0) {
			LOG.info("cannot find tasks,taskIds:{}", taskIds);
			return genResponseInfo(false,
					ResManager.loadKDString("找不到对应的共享任务。", "TaskServiceImpl_1", "ssc-hstc-mservice"), taskIds);
		}

		// 自动取消暂挂时直接放行
		Object cancelType = paramMap.get("cancelType");
		// An automatic cancel of pending skips the opinion check entirely.
		if(cancelType != null && "autoCancel".equals(cancelType.toString())){
			return genResponseInfo(true, "success", null);
		}
		// 带有自动暂挂意见的任务不允许手动取消暂挂
		List<Long> failIds = new ArrayList<>(taskInfos.length);
		// Each task whose pendingopinions contains the fixed base-data id is collected. One such
		// task fails the whole request, and only the collected ids are returned in failIds.
		for (DynamicObject task : taskInfos) {
			DynamicObjectCollection pendingopinions = task.getDynamicObjectCollection("pendingopinions");
			if (pendingopinions != null && pendingopinions.stream()
					.anyMatch(pendingopinion -> 1950795026489448448L == pendingopinion
							.getLong("fbasedataid.id"))) {
				failIds.add(task.getLong("id"));
			}
		}
		if (CollectionUtils.isNotEmpty(failIds)) {
			return genResponseInfo(false, ResManager.loadKDString("自动暂挂的共享任务不允许手动取消暂挂。",
					"TaskServiceImpl_0", "ssc-hstc-mservice"),
					failIds);
		} else {
			return genResponseInfo(true, "success", null);
		}
	}

	@Override
	public Map<String, Object> queryCurrentDomain() {
		// The domain is a constant string; callService only wraps it in an ok response.
		return MsResponseHelper.callService(() -> MsResponse.ok().put("domain","hrpro").buildMap());
	}

	@Override
	public Map<String, Object> checkUserGroupIsolation(Map<String, Object> paramsMap) {
		Long userId = ObjectUtils.getLongValOfObject(paramsMap.get("userId"));
		List<Long> orgIds = (List<Long>)paramsMap.get("sscIds");
		Map<Long, Boolean> checkResultMap = AppHomeService.getInstance().checkUserGroupIsolation(userId, orgIds);
		// Each entry is reshaped so that the key is the org id as a string and the value is a
		// small map. Example: {100=true} becomes {"100": {"isSkipUserGroupIsolation": true}}.
		Map<String, Object> responseResultMap = new HashMap<>(checkResultMap.size());
		for (Map.Entry<Long, Boolean> entry : checkResultMap.entrySet()) {
			Map<String, Object> infoMap = new HashMap<>(2);
			infoMap.put("isSkipUserGroupIsolation", entry.getValue());
			responseResultMap.put(String.valueOf(entry.getKey()), infoMap);
		}
		LOG.info("paramsMap:{}, checkResultMap:{}", paramsMap, checkResultMap);
		// The check runs before callService is entered; the lambda only wraps the finished map.
		return MsResponseHelper.callService(() ->  MsResponse.ok().putAll(responseResultMap).buildMap());
	}

	@Override
	public Map<String, Object> checkLicense(Map<String, Object> paramsMap) {
		Long userId = ObjectUtils.getLongValOfObject(paramsMap.get("userId"));
		String metaNumber = ObjectUtils.getStringValOfObject(paramsMap.get("metaNumber"));
		LOG.info("userId:{}, paramsMap:{}", userId, paramsMap);
		HstcLicenseService.HstcLicenseCheckResult checkResult = HstcLicenseService.getInstance().checkLicenseByGroup(userId, metaNumber);
		Map<String, Object> responseResultMap = new HashMap<>(8);
		responseResultMap.put("hasLicense", checkResult.isHasLicense());
		responseResultMap.put("cancelMessage", checkResult.getCancelMessage());
		responseResultMap.put("title", checkResult.getTitle());
		responseResultMap.put("detail", checkResult.getDetail());
		// cancelFormShowParameter is added only when the group check returned an underlying
		// platform result; otherwise that key is absent.
		LicenseCheckResult boscheckResult = checkResult.getBosCheckResult();
		if (boscheckResult != null) {
			responseResultMap.put("cancelFormShowParameter", boscheckResult.getCancelFormShowParameter());
		}
		LOG.info("responseResultMap:{}", responseResultMap);
		return MsResponseHelper.callService(() ->  MsResponse.ok().putAll(responseResultMap).buildMap());
	}

	/**
	 * Builds the response shape for verifyBeforeCancelPend. success is the string "true" or
	 * "false", not a boolean; a failure also adds errCode "500", msgType "error" and the given
	 * failIds.
	 */
	private Map<String, Object> genResponseInfo(boolean isSuccess, String msg, Collection<Long> failIds) {
		Map<String, Object> resultMap = new HashMap<>(16);
		if (isSuccess) {
			resultMap.put("success", "true");
			resultMap.put("msg", msg);
		}else {
			resultMap.put("success", "false");
			resultMap.put("errCode", "500");
			resultMap.put("msg", msg);
			resultMap.put("msgType","error");
			resultMap.put("failIds",failIds);
		}
		return resultMap;
	}

}
