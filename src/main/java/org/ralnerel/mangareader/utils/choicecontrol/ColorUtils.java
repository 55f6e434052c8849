/*
 * Declares an empty class that holds no fields or methods.
 */
package org.ralnerel.mangareader.utils.choicecontrol;

public class ColorUtils {}
