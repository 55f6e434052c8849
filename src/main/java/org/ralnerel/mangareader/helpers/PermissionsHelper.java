/*
 * Declares an empty helper class with no fields or methods.
 */
package org.ralnerel.mangareader.helpers;

public class PermissionsHelper {
}
