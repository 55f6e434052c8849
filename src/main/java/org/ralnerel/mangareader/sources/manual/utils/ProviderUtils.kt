/*
 * Maps an HTML page to an Ext value by running markup checks in a fixed order. The first match
 * wins, so a page matching several checks gets the earliest one. getRealDomainAndExt supplies the
 * body.
 */
package org.ralnerel.mangareader.sources.manual.utils

import org.ralnerel.mangareader.sources.model.Ext
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

object ProviderUtils {

    // Detects the site engine from the page markup; null when none matches.
    @JvmStatic
    fun getProvider(body: String): Ext? {
        val document: Document = Jsoup.parse(body)
        // The link with id madara-css-css or, failing that, any stylesheet href containing
        // "madara" gives Ext.MAD.
        val linkLinkId = document.select("link[id=madara-css-css]").firstOrNull()
        if (linkLinkId == null) {
            val elementList = document.select("link[rel=stylesheet]")
            for (element in elementList) {
                val href = element.attr("href") ?: ""
                if (href.contains("madara")) {
                    return Ext.MAD
                }
            }
        } else {
            return Ext.MAD
        }
        // Any meta tag whose content contains "teamx" gives Ext.TeamProv.
        val teamx = document.select("meta[content*=teamx]").firstOrNull()
        if (teamx != null) {
            return Ext.TeamProv
        }

        val pageUrl = document.root()

        // A single element matching any of these listing selectors is enough for Ext.Them.
        val elm = pageUrl.select(".utao .uta .imgu, .listupd .bs .bsx, .listo .bs .bsx, .hotslid .bsx")
        if (elm.isNotEmpty()) {
            return Ext.Them
        }

        val isJsOnRails = document.select("script.js-react-on-rails-component").firstOrNull()
        // Only the first js-react-on-rails-component script is checked, and a missing script
        // counts as false.
        val contains = isJsOnRails?.html()?.contains("mangas") ?: false
        if (contains) {
            return Ext.GProv
        }
        return null
    }


}
