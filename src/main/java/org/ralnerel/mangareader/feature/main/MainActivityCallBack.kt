package org.ralnerel.mangareader.feature.main

/**
 * Overrides nothing, so every MainCallBack member must have a default body.
 */
class MainActivityCallBack(private val activity: MainActivity) : MainCallBack {}
