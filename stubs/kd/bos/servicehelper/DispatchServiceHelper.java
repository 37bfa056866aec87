/*
 * Stand-in for the platform's dispatch to the services of other applications. The only other
 * application here is the shared task application (cloud "ssc", app "task").
 */
package kd.bos.servicehelper;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;

public class DispatchServiceHelper {

    private static final Map<String, Object> SERVICES =
            Collections.singletonMap("ssc/task/ITaskService", new kd.ssc.task.service.ITaskService());

    /** Calls the method of that name and argument count on the service that the app offers. */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        Object service = SERVICES.get(cloudId + "/" + appId + "/" + serviceName);
        if (service == null) {
            throw new IllegalArgumentException("No service " + serviceName + " in " + cloudId + "/" + appId);
        }
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                try {
                    return method.invoke(service, params);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(methodName + " failed", e);
                }
            }
        }
        throw new IllegalArgumentException("No method " + methodName + " in " + serviceName);
    }
}
