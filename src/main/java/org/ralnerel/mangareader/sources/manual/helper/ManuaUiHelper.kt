package org.ralnerel.mangareader.sources.manual.helper

import android.app.ProgressDialog
import android.content.Context
import android.util.Log
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.ralnerel.mangareader.providers.staff.ProviderSummary

/**
 * Shows a progress dialog while the provider icon refreshes in the background, then passes the
 * same summary to onFinish.
 */
fun refreshIcon(context: Context, data: ProviderSummary, onFinish: (ProviderSummary) -> Unit) {
    val progressDialog = ProgressDialog(context)
    progressDialog.show()
    // Failures are only logged, and onFinish runs only when updateIcon returns normally.
    GlobalScope.launch(Dispatchers.Default + CoroutineExceptionHandler { _, throwable ->
        Log.e("ManualsUi", "migrationManualOm", throwable)
    }) {
        updateIcon(context, data)
        // UI updates must run on the main thread
        withContext(Dispatchers.Main) {
            progressDialog.dismiss()
            onFinish(data)
        }
    }
}
