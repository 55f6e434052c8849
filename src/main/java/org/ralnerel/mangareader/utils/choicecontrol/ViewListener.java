/*
 * Callback that receives the manga item a user clicked.
 */
package org.ralnerel.mangareader.utils.choicecontrol;

import org.ralnerel.mangareader.feature.manga.domain.MangaInfo;

public interface ViewListener {
    void onClick(MangaInfo manga);
}
