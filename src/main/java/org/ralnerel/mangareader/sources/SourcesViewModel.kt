/*
 * Holds the provider summaries shown on the sources screen and changes repositories through the
 * source preferences and the provider manager. findProviders fetches available sources, refreshes
 * the manager and posts its providers into the LiveData. deleteRepo clears the stored repository
 * and JSON entries, deletes every non-manual provider, then reruns findProviders. createRepo only
 * writes the repository name to preferences.
 */
package org.ralnerel.mangareader.sources

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.ralnerel.mangareader.providers.staff.MangaProviderManager
import org.ralnerel.mangareader.providers.staff.ProviderSummary
import org.ralnerel.mangareader.sources.interactor.CreateExtensionRepo
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get

class SourcesViewModel(mApplication: Application) : AndroidViewModel(mApplication) {

    val createExtensionRepo: CreateExtensionRepo = Injekt.get()
    /**
     * Filled by findProviders through postValue; deleteRepo reads it and does nothing while it is
     * still null.
     */
    val providers = MutableLiveData<List<ProviderSummary>>()

    private val context by lazy { mApplication.applicationContext }
    private val sourceApi by lazy { SourceApi(mApplication) }

    fun createRepo(name: String, callback: (Boolean) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            // Overwrites any stored repositories with a one-element set, so the name replaces
            // rather than adds; the callback then runs on the main thread and always receives
            // true.
            createExtensionRepo.preferences.sourcesRepos().set(setOf<String>(name))

            withContext(Dispatchers.Main) { callback(true) }
        }
    }

    fun deleteRepo() {
        viewModelScope.launch {
            // Delete all installed (non-manual) sources
            val sources = providers.value ?: return@launch
            val installedSources = sources.filter { !it.isManual }

            with(createExtensionRepo.preferences) {
                sourcesRepos().delete()
                sourcesStorageJson().delete()
            }
            MangaProviderManager.hasCommit = true
            val mgr = MangaProviderManager.getInstance(context)
            installedSources.forEach {
                mgr.delete(it)
            }
            // Reload
            findProviders()
        }
    }

    fun findProviders() {
        viewModelScope.launch {
            sourceApi.findAvailableSources()
            MangaProviderManager.hasCommit = true
            val mgr = MangaProviderManager.getInstance(context)
            mgr.update()
            providers.postValue(mgr.mProviders)
        }
    }

}
