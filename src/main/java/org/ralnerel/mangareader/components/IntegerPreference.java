/*
 * Lets callers read a preference's current int value; PickerPreference implements it.
 */
package org.ralnerel.mangareader.components;

public interface IntegerPreference {
     int getValue();
}
