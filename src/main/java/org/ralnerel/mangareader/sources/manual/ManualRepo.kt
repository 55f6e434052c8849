/*
 * Stores the user-added sources as one Gson JSON list in the "sharedPrefs" preferences under
 * KEY_MANUAL_SOURCES. Every write replaces the whole list with updateAll. Reads come from a
 * snapshot that is loaded lazily once per instance, so a long-lived repo doesn't see its own later
 * writes in manualSources. createNewServer rejects duplicates and known sources, then shows a
 * dialog whose save callback appends the new source and persists it.
 */
package org.ralnerel.mangareader.sources.manual

import android.content.Context
import android.net.Uri
import android.text.Editable
import android.util.Log
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.providers.staff.MangaProviderManager
import org.ralnerel.mangareader.providers.staff.ProviderSummary
import org.ralnerel.mangareader.sources.CreateSourceDialog
import org.ralnerel.mangareader.sources.CreateSourceDialogClickListener
import org.ralnerel.mangareader.sources.EditDialogClickListener
import org.ralnerel.mangareader.sources.SourceApi
import org.ralnerel.mangareader.sources.SourceDialog
import org.ralnerel.mangareader.sources.interactor.SourceCallback
import org.ralnerel.mangareader.sources.manual.helper.updateDomain
import org.ralnerel.mangareader.sources.model.ManualSource

private const val KEY_MANUAL_SOURCES = "key_manual_sources"

internal class ManualRepo(context: Context) {

    /**
     * Uses the same file name that getAll reads, so the instance writes and the companion reads
     * share one store.
     */
    private val sharedPreferences = context.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE)


    /**
     * Loaded on first access and never refreshed; updateAll does not change this list.
     */
    val manualSources: List<ManualSource> by lazy {
        getAll(context)
    }

    fun createNewServer(
        context: Context,
        manualSource: ManualSource,
        showToast: Boolean,
        callback: SourceCallback?
    ) {
        val sources = manualSources.toMutableList()
        val alreadyContains = sources.any {
            it.baseUrl.contains(manualSource.baseUrl) || it.baseUrl == manualSource.baseUrl
        }
        Log.e("manualRepo","createNewServer alreadyContains ${alreadyContains}")

        if (alreadyContains) {
            if (showToast) {
                SourceDialog.showToast(context, R.string.error_server_already_exists, Toast.LENGTH_SHORT)
            }
            return
        }
        val sourceApi = SourceApi(context)

        // A non-null result for the base URL means the source is already known to SourceApi, so no
        // new entry is created.
        val knownSource = sourceApi.getBy(manualSource.baseUrl)
        if (knownSource != null) {
            if (showToast) {
                SourceDialog.showToast(context, R.string.error_server_already_exists_term, Toast.LENGTH_SHORT)
            }
            return
        }

        // Runs only from the save button's listener. It appends to the local copy of the list,
        // persists that copy and notifies the callback.
        val onClick: (ManualSource) -> Unit = { newSource ->
            sources.add(newSource)
            updateAll(sources)
            SourceDialog.showToast(context, R.string.created_server, Toast.LENGTH_SHORT)
            callback?.onSourceCreate(newSource)
        }
        val dialog = CreateSourceDialog(context, 0).apply {
            // The dialog can't be dismissed by pressing back or tapping outside it, so only its
            // buttons close it.
            setCancelable(false)
        }
        val view = LayoutInflater.from(context).inflate(R.layout.new_server_dialog, null)
        val imageView: ImageView = view.findViewById(R.id.serverImage)
        val editText: EditText = view.findViewById(R.id.serverUrl)
        val saveButton: MaterialButton = view.findViewById(R.id.createServer)
        val cancelButton: MaterialButton = view.findViewById(R.id.cancel)
        dialog.setView(view)
        dialog.setTitle(R.string.add_server)


        // Shows the cover file when getCover gives a path, and otherwise the default source
        // drawable.
        manualSource.getCover(context)?.let {
            imageView.setImageURI(Uri.fromFile(File(it)))
        } ?: imageView.setImageResource(R.drawable.default_source)
        val newEditable = Editable.Factory().newEditable(manualSource.name)

        editText.text = newEditable

        saveButton.setOnClickListener(
            CreateSourceDialogClickListener(editText, onClick, manualSource, dialog, 0)
        )
        cancelButton.setOnClickListener(EditDialogClickListener(dialog, 1))
        dialog.show()
    }


    /**
     * Serializes the whole list and overwrites the stored JSON; apply() writes asynchronously. It
     * also sets MangaProviderManager.hasCommit.
     */
    fun updateAll(sources: List<ManualSource>) {
        val toJson = Gson().toJson(sources)
        sharedPreferences.edit().putString(KEY_MANUAL_SOURCES, toJson).apply()
        MangaProviderManager.hasCommit = true
    }

    fun getDuplicatedUrl(url: String): ManualSource? {
        return manualSources.find { it.baseUrl.contains(url) || url.contains(it.baseUrl) }
    }

    suspend fun update(context: Context, oldSource: ProviderSummary, newSource: ManualSource) {
        val mutableList = manualSources.toMutableList()
        val uneditedSource =
            mutableList.find { it.id == oldSource.idStr || it.baseUrl == oldSource.domain }
        // The edited entry is removed and newSource is appended at the end, so its position in the
        // list changes. With no match, the list is written back unchanged and newSource is not
        // added.
        if (uneditedSource != null) {
            mutableList.remove(uneditedSource)
            mutableList.add(newSource)
        }

        updateAll(mutableList)
        // Passes the old domain and id together with the new base URL, preview domain and id to
        // updateDomain. This call is made whether or not a stored entry matched.
        updateDomain(context, oldSource.domain, newSource.baseUrl,newSource.previewDomain, oldSource.idStr, newSource.id)
        SourceDialog.showToast(context, R.string.done, Toast.LENGTH_SHORT)
    }

    companion object {
        fun getAll(context: Context): List<ManualSource> {
            val sharedPreferences = context.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE)
            val string = sharedPreferences.getString(KEY_MANUAL_SOURCES, null)
            // A missing or empty value gives an empty list instead of calling Gson.
            if (string.isNullOrEmpty()) {
                return listOf()
            }
            // The TypeToken carries the generic List<ManualSource> type, which a plain class
            // literal cannot express.
            return Gson().fromJson(string, object : TypeToken<List<ManualSource>>() {}.type)
        }
    }
}
