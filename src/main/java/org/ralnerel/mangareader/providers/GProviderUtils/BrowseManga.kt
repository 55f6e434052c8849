/*
 * Decodes one browse-listing entry and turns it into a MangaInfo built from its id, title and
 * cover.
 */
package org.ralnerel.mangareader.providers.GProviderUtils

import kotlinx.serialization.Serializable
import org.ralnerel.mangareader.feature.manga.domain.MangaInfo

@Serializable
class BrowseManga(
    val id: Int,
    val title: String,
    val cover: String? = null,
    val is_novel: Boolean
) {

    fun toMangaInfo(createThumbnail: (id: String, cover: String) -> String): MangaInfo = MangaInfo().also {
        it.path = "/mangas/$id"
        it.name = title
        // The preview stays null when no cover is given, so createThumbnail is never called.
        it.preview = cover?.let { it ->
            createThumbnail(id.toString(), it)
        }
        // The id is the path's hash, so equal numeric ids give equal MangaInfo ids.
        it.id = it.path.hashCode()
    }
}
