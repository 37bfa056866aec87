/*
 * Reads and saves task/history entity pairs by entity number, answering each call as a map.
 */
package kd.ssc.hstc.service;

import java.util.Map;

/**
 * 业务任务实体 服务端接口
 */
public interface IHSTCBizTaskEntityService {

    Map<String, Object> queryBizTaskEntity(String entityNumber);

    Map<String, Object> saveBizTaskEntity(String taskEntityNumber, String taskHisEntityNumber);
}
