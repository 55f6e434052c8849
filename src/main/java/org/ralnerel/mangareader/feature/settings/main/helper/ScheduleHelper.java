/*
 * Declares an empty, deprecated final class with no fields or methods.
 */
package org.ralnerel.mangareader.feature.settings.main.helper;

@Deprecated
public final class ScheduleHelper {
}
