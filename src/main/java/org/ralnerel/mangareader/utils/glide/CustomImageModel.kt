/*
 * Glide model for one image; as a data class, its equality covers both url and extra.
 */
package org.ralnerel.mangareader.utils.glide

data class CustomImageModel(
    val url: String?,
    val extra: String?,
)
