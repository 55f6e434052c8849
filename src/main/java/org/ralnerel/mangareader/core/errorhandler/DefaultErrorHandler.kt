/*
 * Shows errors on the new chapters screen: cancellations count as handled silently, others hide
 * the loader and show a long Snackbar whose text depends on the error type.
 */
package org.ralnerel.mangareader.core.errorhandler

import com.google.android.material.snackbar.Snackbar

import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException

import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.core.exeption.ErrorExceptionMessage
import org.ralnerel.mangareader.core.exeption.MangaException
import org.ralnerel.mangareader.core.extention.getString
import org.ralnerel.mangareader.feature.newchapter.view.NewChaptersFragment

class DefaultErrorHandler(private val view: NewChaptersFragment) : ErrorHandler {
    override fun handle(error: ErrorExceptionMessage): Boolean {
        return when (val e = error.error) {
            is CancellationException -> {
                true
            }
            else -> {
                view.showLoader(false)
                // Timeouts give the no-connection text; a MangaException gives its own message, or
                // the generic text when that is null.
                val errorMsg = when (e) {
                    is SocketTimeoutException -> getString(R.string.error_no_internet_connection)
                    is MangaException -> e.message ?: getString(R.string.error_something_went_wrong)
                    else -> getString(R.string.error_something_went_wrong)
                }

                // Skipped when the fragment has no view yet or any more.
                view.view?.let {
                    Snackbar.make(it, errorMsg, Snackbar.LENGTH_LONG)
                        .show()
                }

                false
            }
        }
    }
}
