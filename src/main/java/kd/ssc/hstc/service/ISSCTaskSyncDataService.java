/*
 * Takes a loosely typed sync request map and answers a result map.
 */
package kd.ssc.hstc.service;

import java.util.Map;

/**
 * 任务数据同步 服务端接口
 */
public interface ISSCTaskSyncDataService {

    Map<String, Object> syncData(Map<String, Object> map);
}
