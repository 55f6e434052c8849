/*
 * Tags app exceptions; a Throwable's own nullable message satisfies this property.
 */
package org.ralnerel.mangareader.core.exeption

interface MangaException {
    val message: String?
}
