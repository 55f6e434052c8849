/*
 * Reads string resources via the Koin-provided Context, fetched lazily on first call, after Koin
 * starts.
 */
@file:JvmName("AppExtentionKt")

package org.ralnerel.mangareader.core.extention

import android.content.Context

import androidx.annotation.StringRes

import org.koin.core.context.GlobalContext

private val app: Context by lazy { GlobalContext.get().get<Context>() }

fun getString(@StringRes id: Int): String = app.getString(id)
