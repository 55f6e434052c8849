/*
 * Wraps a Throwable so error handlers receive it under one type.
 */
package org.ralnerel.mangareader.core.exeption

class ErrorExceptionMessage(
    val error: Throwable
)
