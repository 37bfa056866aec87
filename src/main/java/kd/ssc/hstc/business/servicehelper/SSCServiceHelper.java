/*
 * Forwards a call by service and method name, with its arguments, to the task app of the ssc cloud
 * through the platform dispatcher, and returns that service's answer uncast.
 */
package kd.ssc.hstc.business.servicehelper;

import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * Calls the services of the shared task application.
 */
public class SSCServiceHelper {

    private static final String SSC_CLOUD = "ssc";
    private static final String TASK_APP = "task";

    public static Object invokeSSCTaskService(String serviceName, String methodName, Object[] params) {
        return DispatchServiceHelper.invokeBizService(SSC_CLOUD, TASK_APP, serviceName, methodName, params);
    }
}
