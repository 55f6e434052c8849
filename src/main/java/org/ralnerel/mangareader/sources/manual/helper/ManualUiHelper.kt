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
    // A failed refresh is only logged; the dialog goes and onFinish runs either way.
    GlobalScope.launch(Dispatchers.Default + CoroutineExceptionHandler { _, throwable ->
        Log.e("ManualsUi", "migrationManualOm", throwable)
    }) {
        try {
            updateIcon(context, data)
        } catch (e: Exception) {
            Log.e("ManualsUi", "migrationManualOm", e)
        }
        // UI updates must run on the main thread
        withContext(Dispatchers.Main) {
            progressDialog.dismiss()
            onFinish(data)
        }
    }
}
