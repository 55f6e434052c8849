/*
 * Contract for one error handler; true means handled, and ErrorHandlerContainer stops at the first
 * true.
 */
package org.ralnerel.mangareader.core.errorhandler

import org.ralnerel.mangareader.core.exeption.ErrorExceptionMessage

interface ErrorHandler {
    fun handle(error: ErrorExceptionMessage): Boolean
}
