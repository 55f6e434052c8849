/*
 * Koin module that registers SuggestionsWorker with WorkManager and a NewChapterViewModel built
 * with no arguments.
 */
package org.ralnerel.mangareader.feature.newchapter.di

import org.ralnerel.mangareader.feature.newchapter.SuggestionsWorker
import org.ralnerel.mangareader.feature.newchapter.view.NewChapterViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.androidx.workmanager.dsl.workerOf
import org.koin.core.module.Module
import org.koin.dsl.module

val newChapterModule: Module = module {
	// workerOf calls the SuggestionsWorker constructor, resolving each parameter from the Koin
	// graph.
	workerOf(::SuggestionsWorker)
	// NewChaptersFragment resolves its view model from this module.
	viewModel { NewChapterViewModel() }
}
