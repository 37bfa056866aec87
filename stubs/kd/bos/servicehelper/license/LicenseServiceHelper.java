/*
 * Stand-in for the platform's licence server: no licence can be had here, so every check is refused.
 */
package kd.bos.servicehelper.license;

import java.util.HashMap;
import java.util.Map;

import kd.bos.license.api.LicenseCheckResult;

public class LicenseServiceHelper {

    /** Checks the licence of the user for the form through the licence groups; always refuses. */
    public static LicenseCheckResult checkByGroup(Long userId, String formNumber) {
        String msg = String.format("User %s has no licence for form %s.", userId, formNumber);
        Map<String, Object> cancelFormShowParameter = new HashMap<>();
        cancelFormShowParameter.put("formId", "bos_licensecancel");
        cancelFormShowParameter.put("message", msg);
        return new LicenseCheckResult(false, msg, cancelFormShowParameter);
    }
}
