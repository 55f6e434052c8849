/*
 * Deletes one search-history entry by id through the view model's dao and ignores the database
 * argument it receives.
 */
package org.ralnerel.mangareader.feature.search

import org.ralnerel.mangareader.core.db.AppDatabase

class SearchViewModelLambda(private val itemId: Long, private val viewModel: SearchViewModel) :
    Function1<AppDatabase, Unit> {
    override fun invoke(database: AppDatabase) {
        viewModel.dao.delete(itemId)
    }
}
