package com.lanrensms.base;

/**
 * Licence gate that a BaseSubActivity consults before it lets the user work on a locked screen.
 * ActivityChecker, SettingsHelper and LicenseChecker are one type under three names: each name
 * extends the one before, so a checker written against LicenseChecker can be returned from any
 * of the BaseSubActivity hooks.
 */
public interface ActivityChecker {

    boolean isLicenseValid(BaseSubActivity activity);

    boolean isLifetimeLicense(BaseSubActivity activity);
}
