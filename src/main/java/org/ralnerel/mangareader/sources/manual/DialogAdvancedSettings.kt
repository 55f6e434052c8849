/*
 * Builds the advanced-settings dialog for one provider, editing its list URL and, for Madara
 * providers only, two request flags. The dropdown and checkbox listeners change the provider
 * object in source.provider directly while the dialog is open. Save then reads those values back
 * from the provider and writes them into the matching stored ManualSource through ManualRepo.
 * Cancel leaves the stored sources alone, but any changes already made to the in-memory provider
 * stay in place.
 */
package org.ralnerel.mangareader.sources.manual

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.isVisible
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.core.network.cloudflarescrape.toast
import org.ralnerel.mangareader.providers.ext.MadaraProvider
import org.ralnerel.mangareader.providers.staff.ProviderSummary
import org.ralnerel.mangareader.sources.SourceDialog
import org.ralnerel.mangareader.sources.interactor.SingleArrayAdapter
import org.ralnerel.mangareader.sources.model.ManualParameter

/**
 * Edits the list URL and, for Madara providers, two request flags on source.provider; Save copies
 * them into the stored ManualSource that matches this provider.
 */
class DialogAdvancedSettings(
    context: Context,
    source: ProviderSummary,
    onChange: () -> Unit
) : MaterialAlertDialogBuilder(context) {

    /**
     * Created once per dialog, so its manualSources list is read the first time Save is pressed.
     */
    private val repo: ManualRepo = ManualRepo(context)

    init {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.dialog_advanced_settings, null)


        val acListUrls = view.findViewById<AutoCompleteTextView>(R.id.acListUrls)
        val paraWithoutAjax = view.findViewById<MaterialCheckBox>(R.id.paraWithoutAjax)
        val postRequestChapter = view.findViewById<MaterialCheckBox>(R.id.postRequestChapter)
        val madaraInfo = view.findViewById<TextView>(R.id.madaraInfo)

        this
            .setTitle(R.string.advanced_settings)
            .setView(view)

        // Decides whether the three Madara-only controls are shown and whether their flags are
        // read and wired.
        val isMadara = source.provider is MadaraProvider
        val list = source.provider.listsUrls()
        // With no list URLs to choose from, the whole list-URL section is hidden.
        view.findViewById<View>(R.id.layoutListUrls).isVisible = list.isNotEmpty()

        with(source.provider) {
            val urls = listsUrls()
            // the adapter uses the builder's themed context
            val arrayAdapter = SingleArrayAdapter(this@DialogAdvancedSettings.context, urls)
            // Marks the provider's current list URL as the selected row in the adapter before the
            // dropdown is shown.
            arrayAdapter.selectPos = arrayAdapter.getPosition(this.listUrl)
            acListUrls.setAdapter(arrayAdapter)
            // Passing false as the filter argument keeps the dropdown from being narrowed down to
            // entries that match the text already filled in.
            acListUrls.setText(listUrl, false)
            Log.e("dialogAdvanced","listUrl[${this.listUrl}]")
            // Each pick writes the chosen URL into the provider at once, so Save and any other
            // holder of the same provider see the new value.
            acListUrls.onItemClickListener =
                AdapterView.OnItemClickListener { parent, view, position, id ->
                    val listUrl = urls[position]
                    this.listUrl = listUrl
                    source.provider = this
                    // Moves the selected row to the entry just picked.
                    arrayAdapter.selectPos = arrayAdapter.getPosition(listUrl)
                }
        }
        paraWithoutAjax.isVisible = isMadara
        postRequestChapter.isVisible = isMadara
        madaraInfo.isVisible = isMadara
        if (isMadara) {
            val madara = source.provider as MadaraProvider
            // The boxes start from the provider's values, so each click-toggle below stays in step
            // with the box's own checked state.
            paraWithoutAjax.isChecked = madara.paraWithoutAjax
            postRequestChapter.isChecked = madara.postRequestChapter
            paraWithoutAjax.setOnClickListener {
                madara.paraWithoutAjax = !madara.paraWithoutAjax
            }
            postRequestChapter.setOnClickListener {
                madara.postRequestChapter = !madara.postRequestChapter
            }
        }
        // Copies the provider's current values into the stored entry found by id or by base URL
        // equal to the domain. The first match is replaced at the same index, so the order of
        // stored sources is kept.
        setPositiveButton(R.string.save) { dialog, which ->
            val mutableList = repo.manualSources.toMutableList()
            val provider = source.provider
            val manualSource =
                mutableList.find { it.id == source.idStr || it.baseUrl == source.domain }
            if (manualSource != null) {
                val indexOf = mutableList.indexOf(manualSource)
                val newSource = manualSource.copy(
                    parameters = ManualParameter(
                        listUrl = provider.listUrl,
                        tagPrefix = provider.tagPrefix,
                        paraWithoutAjax = provider.paraWithoutAjax,
                        postReq = provider.postRequestChapter
                    )
                )
                mutableList.set(indexOf, newSource)
                repo.updateAll(mutableList)

                SourceDialog.showToast(context, R.string.done, Toast.LENGTH_SHORT)
            } else {
                // When no stored entry matches, nothing is saved, yet the restart toast and
                // onChange still run below.
                SourceDialog.showToast(context, R.string.error_server_not_found, Toast.LENGTH_SHORT)
            }
            context.toast(R.string.restart_reader_to_apply)
            onChange()
            dialog.dismiss()
        }
        setNegativeButton(R.string.cancel, null)
    }
}
