/*
 * Wraps the platform's licence check of a user for a form in an HstcLicenseCheckResult. A granted
 * licence leaves every text and the platform result null. A refusal keeps the platform message as
 * cancelMessage, adds a localized title and detail, and keeps the platform result itself. Callers
 * use the single instance from getInstance.
 */
package kd.ssc.hstc.business.service;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.servicehelper.license.LicenseServiceHelper;

/**
 * 任务中心 许可校验
 */
public class HstcLicenseService {

    /**
     * The class holds no fields besides this instance, so one instance serves every caller.
     */
    private static final HstcLicenseService INSTANCE = new HstcLicenseService();

    public static HstcLicenseService getInstance() {
        return INSTANCE;
    }

    /** Asks the platform's licence check of the user for the form; a refusal carries the texts to show. */
    public HstcLicenseCheckResult checkLicenseByGroup(Long userId, String metaNumber) {
        LicenseCheckResult bosCheckResult = LicenseServiceHelper.checkByGroup(userId, metaNumber);
        if (bosCheckResult.getHasLicense()) {
            return new HstcLicenseCheckResult(true, null, null, null, null);
        }
        // Title and detail are loaded by key from the ssc-hstc-business resources, with the
        // Chinese text as default. TaskServiceImplTest expects checkLicense to put both in its
        // data, beside cancelMessage.
        return new HstcLicenseCheckResult(false, bosCheckResult.getMsg(),
                ResManager.loadKDString("许可校验不通过", "HstcLicenseService_0", "ssc-hstc-business"),
                ResManager.loadKDString("当前用户没有该功能的许可，请联系管理员分配许可。", "HstcLicenseService_1", "ssc-hstc-business"),
                bosCheckResult);
    }

    /**
     * Immutable answer of checkLicenseByGroup; when hasLicense is true, the three texts and
     * bosCheckResult are null.
     */
    public static class HstcLicenseCheckResult {

        private final boolean hasLicense;
        private final String cancelMessage;
        private final String title;
        private final String detail;
        private final LicenseCheckResult bosCheckResult;

        public HstcLicenseCheckResult(boolean hasLicense, String cancelMessage, String title, String detail,
                LicenseCheckResult bosCheckResult) {
            this.hasLicense = hasLicense;
            this.cancelMessage = cancelMessage;
            this.title = title;
            this.detail = detail;
            this.bosCheckResult = bosCheckResult;
        }

        public boolean isHasLicense() {
            return hasLicense;
        }

        public String getCancelMessage() {
            return cancelMessage;
        }

        public String getTitle() {
            return title;
        }

        public String getDetail() {
            return detail;
        }

        public LicenseCheckResult getBosCheckResult() {
            return bosCheckResult;
        }
    }
}
