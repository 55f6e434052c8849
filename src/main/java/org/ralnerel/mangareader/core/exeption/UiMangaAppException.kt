/*
 * Another RuntimeException marked as MangaException; its message stays null as constructed.
 */
package org.ralnerel.mangareader.core.exeption

class UiMangaAppException : RuntimeException(), MangaException
