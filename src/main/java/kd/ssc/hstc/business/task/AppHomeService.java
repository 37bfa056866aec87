package kd.ssc.hstc.business.task;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 任务中心首页 服务
 */
public class AppHomeService {

    /** A user group membership: the user (userid) in a user group of the center (sscid). */
    private static final String USER_GROUP_MEMBER_ENTITY = "hstc_usergroupmember";

    private static final AppHomeService INSTANCE = new AppHomeService();

    public static AppHomeService getInstance() {
        return INSTANCE;
    }

    /** Per center id: true (skip user-group isolation) when no user group of that center lists the user. */
    public Map<Long, Boolean> checkUserGroupIsolation(Long userId, List<Long> sscIds) {
        Set<Long> memberSscIds = QueryServiceHelper.query(USER_GROUP_MEMBER_ENTITY, "sscid",
                new QFilter[] { new QFilter("userid", "=", userId), new QFilter("sscid", "in", sscIds) })
                .stream().map(member -> member.getLong("sscid")).collect(Collectors.toSet());
        Map<Long, Boolean> checkResultMap = new HashMap<>(sscIds.size());
        for (Long sscId : sscIds) {
            checkResultMap.put(sscId, !memberSscIds.contains(sscId));
        }
        return checkResultMap;
    }
}
