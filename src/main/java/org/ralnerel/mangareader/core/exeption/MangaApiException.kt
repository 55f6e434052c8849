/*
 * Unchecked exception marked as MangaException; the no-argument constructor leaves its message
 * null.
 */
package org.ralnerel.mangareader.core.exeption

class MangaApiException : RuntimeException(), MangaException
