package com.lanrensms.base;

/**
 * The checker type returned by {@link BaseSubActivity#getSettingsHelper()}; the same checker as
 * {@link ActivityChecker}.
 */
public interface SettingsHelper extends ActivityChecker {
}
