package com.lanrensms.base;

/**
 * The checker implementations name; being an {@link ActivityChecker} and a {@link SettingsHelper},
 * it is accepted by every BaseSubActivity checker hook.
 */
public interface LicenseChecker extends SettingsHelper {
}
