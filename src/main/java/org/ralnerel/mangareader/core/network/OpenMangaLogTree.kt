package org.ralnerel.mangareader.core.network

import timber.log.Timber

/**
 * The app's Timber tree: every log goes to logcat, tagged with the calling class when no tag is
 * given.
 */
class OpenMangaLogTree : Timber.DebugTree()
