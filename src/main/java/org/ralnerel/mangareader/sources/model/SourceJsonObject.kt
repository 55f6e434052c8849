/*
 * Holds one source's settings, decoded from JSON by kotlinx.serialization; any optional field
 * takes its default when its key is missing.
 */
package org.ralnerel.mangareader.sources.model

import kotlinx.serialization.Serializable

/**
 * The generated equals and hashCode compare the Array fields by reference, not content. Nullable
 * flags such as postreq also accept an explicit JSON null.
 */
@Serializable
data class SourceJsonObject(
    val id: String,
    val name: String,
    val baseUrl: String,
    val sExt: Ext,
    val headers: Map<String, String> = emptyMap(),
    val genreUrls: Array<String> = arrayOf(),
    val genre: Array<String> = arrayOf(),
    val sortUrls: Array<String> = arrayOf(),
    val sorts: Array<String> = arrayOf(),
    val olds: Array<String> = arrayOf(),
    val listUrl: String? = null,
    val tagPrefix: String? = null,
    val paraWithoutAjax: Boolean? = null,
    val postreq: Boolean? = false,
    val isDeprecated: Boolean = false,
    val updateThumb: Boolean = true,
    val orderId: Int? = null,
    val msg: String? = null,
)
