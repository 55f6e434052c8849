/*
 * Keeps the list of mangas with unseen chapters current for the new-chapters screen. Each public
 * call launches a coroutine on the IO dispatcher in viewModelScope and runs the provider call
 * there. It then reads the whole list again and posts it, so observers get the list as stored
 * after the change. Work still running is cancelled with the ViewModel's scope.
 */
package org.ralnerel.mangareader.feature.newchapter.view

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.ralnerel.mangareader.feature.manga.domain.MangaInfo
import org.ralnerel.mangareader.providers.NewChaptersProvider

/**
 * The favourites with chapters not seen yet, as the chapter check stored them.
 */
class NewChapterViewModel : ViewModel(), KoinComponent {
    /**
     * Koin resolves this lazily on first access, which happens inside an IO coroutine.
     */
    private val provider: NewChaptersProvider by inject()
    private val _mangaList = MutableLiveData<List<MangaInfo>>()
    val mangaList: LiveData<List<MangaInfo>> = _mangaList

    fun firstLoad() {
        viewModelScope.launch(Dispatchers.IO) {
            _mangaList.postValue(provider.getNewChaptersList())
        }
    }

    fun markAsViewed(mangaId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            provider.markAsViewed(mangaId)
            _mangaList.postValue(provider.getNewChaptersList())
        }
    }

    fun markAllAsViewed() {
        viewModelScope.launch(Dispatchers.IO) {
            provider.markAllAsViewed()
            _mangaList.postValue(provider.getNewChaptersList())
        }
    }
}
