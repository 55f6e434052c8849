/*
 * Declares an empty public class with no members.
 */
package org.ralnerel.mangareader.utils;

public class SsivUtils {

}
