/*
 * Stand-in for the platform's licence check result.
 */
package kd.bos.license.api;

import java.util.Map;

public class LicenseCheckResult {

    private final boolean hasLicense;
    private final String msg;
    private final Map<String, Object> cancelFormShowParameter;

    public LicenseCheckResult(boolean hasLicense, String msg, Map<String, Object> cancelFormShowParameter) {
        this.hasLicense = hasLicense;
        this.msg = msg;
        this.cancelFormShowParameter = cancelFormShowParameter;
    }

    public boolean getHasLicense() {
        return hasLicense;
    }

    public String getMsg() {
        return msg;
    }

    /** What the platform shows to cancel the refused form. */
    public Map<String, Object> getCancelFormShowParameter() {
        return cancelFormShowParameter;
    }
}
