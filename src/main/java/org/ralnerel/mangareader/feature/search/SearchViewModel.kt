/*
 * Holds the search-history DAO from the Koin-provided AppDatabase and deletes history entries by
 * id by passing a SearchViewModelLambda to a DatabaseExecuteHelper.
 */
package org.ralnerel.mangareader.feature.search

import androidx.lifecycle.ViewModel

import org.ralnerel.mangareader.core.db.AppDatabase
import org.ralnerel.mangareader.core.util.DatabaseExecuteHelper
import org.ralnerel.mangareader.core.db.dao.SearchHistoryDao
import org.koin.java.KoinJavaComponent

class SearchViewModel : ViewModel() {

    val dao: SearchHistoryDao = KoinJavaComponent.get<AppDatabase>(AppDatabase::class.java).searchHistoryDao()

    fun delete(itemId: Long) {
        databaseExecuteHelper.execute(SearchViewModelLambda(itemId, this))
    }

    /**
     * Created on the first delete call, not when the view model is built.
     */
    val databaseExecuteHelper: DatabaseExecuteHelper by lazy { DatabaseExecuteHelper() }
}
