/*
 * Defines a Koin module that builds the about view model from the Android Context registered with
 * Koin.
 */
package org.ralnerel.mangareader.feature.about.di

import org.ralnerel.mangareader.feature.about.view.AboutViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val aboutModule = module {
    viewModel{
        AboutViewModel(context = androidContext())
    }
}
