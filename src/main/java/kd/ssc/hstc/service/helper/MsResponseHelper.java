/*
 * Runs the supplier and returns its map; an Exception it throws goes to the handler instead. The
 * one-argument form logs the exception and answers MsResponse.error with its message, so errCode
 * is "500". Throwables that are not Exceptions are not caught.
 */
package kd.ssc.hstc.service.helper;

import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.ssc.hstc.common.mservice.resp.MsResponse;

/**
 * Runs a service body and turns an exception into an error answer.
 */
public class MsResponseHelper {

    private static final Log LOG = LogFactory.getLog(MsResponseHelper.class);

    public static Map<String, Object> callService(Supplier<Map<String, Object>> supplier) {
        return callService(supplier, exception -> {
            LOG.error(exception.getMessage(), exception);
            return MsResponse.error().setMsg(exception.getMessage()).buildMap();
        });
    }

    public static Map<String, Object> callService(Supplier<Map<String, Object>> supplier,
            Function<Exception, Map<String, Object>> onException) {
        try {
            return supplier.get();
        } catch (Exception e) {
            return onException.apply(e);
        }
    }
}
