/*
 * A lazily created singleton that implements LicenseChecker by passing both license questions
 * straight to LicenseManager's static methods.
 */
package com.syvotec.wozhuan3.utils;

import com.lanrensms.base.BaseSubActivity;
import com.lanrensms.base.LicenseChecker;

public class SubActivityChecker implements LicenseChecker {
    private static SubActivityChecker instance = null;

    private SubActivityChecker() {
    }

    public static SubActivityChecker getInstance() {
        // The instance is built on the first call and the same one is returned afterwards.
        if (instance == null) {
            instance = new SubActivityChecker();
        }
        return instance;
    }

    @Override
    public boolean isLifetimeLicense(BaseSubActivity activity) {
        return LicenseManager.isLifetimeLicense(activity);
    }

    @Override
    public boolean isLicenseValid(BaseSubActivity activity) {
        return LicenseManager.isLicenseValid(activity);
    }
}
