/*
 * Logs each error once, then offers it to the registered handlers in list order.
 */
package org.ralnerel.mangareader.core.errorhandler

import org.ralnerel.mangareader.core.exeption.ErrorExceptionMessage
import org.ralnerel.mangareader.core.extention.loge

class ErrorHandlerContainer : ErrorHandler {
    val errorHandlers = ArrayList<ErrorHandler>()
    override fun handle(error: ErrorExceptionMessage): Boolean {
        loge(this::class.java.simpleName, error.error)
        // any stops at the first true; an empty list returns false.
        return errorHandlers.any { it.handle(error) }
    }
}
