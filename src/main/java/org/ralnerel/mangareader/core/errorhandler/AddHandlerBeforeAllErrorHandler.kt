/*
 * ErrorHandler whose handle throws NullPointerException for every error, so it never returns a
 * result.
 */
package org.ralnerel.mangareader.core.errorhandler

import org.ralnerel.mangareader.core.exeption.ErrorExceptionMessage

class AddHandlerBeforeAllErrorHandler: ErrorHandler {
    override fun handle(error: ErrorExceptionMessage): Boolean {
        throw NullPointerException()
    }

}
