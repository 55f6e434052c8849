/*
 * Decides whether a manga summary counts as adult content. isEcchi combines two tests:
 * getNameAdult matches the title against a fixed set of titles, and a genre test checks genres
 * against the words of pureEcchi and ecchiList. One fixed title is always reported as not adult,
 * whatever either test finds.
 */
package org.ralnerel.mangareader.utils

import java.util.Locale
import org.ralnerel.mangareader.items.MangaSummary

object IgnoreEcchiUtils {
    @JvmField
    val ecchiList = arrayOf("اتشي",
        "ايشي",
        "ايتشي",
        "اياشى",
        "اتشى",
        "ايشى",
        "إتشي",
        "إتشي",
        "إيشي",
        "إيتشي","إيتشى","إتشي","إيشى")+ arrayOf("Ecchi", "يورى","يوري")
    @JvmField
    val pureEcchi = arrayOf("هينتاي", "hentai", "porn", "sex", "جنس")

    @JvmStatic
    fun getNameAdult(s: String?) : Boolean = try {
        if (s!!.lowercase(Locale.getDefault()).contains("Game obu Familia".lowercase(Locale.getDefault()))
            || s.lowercase(Locale.getDefault()).contains("Immortal Swordsman in The Reverse World".lowercase(Locale.getDefault()))
            || s.lowercase(Locale.getDefault()).contains("Hunter age".lowercase(Locale.getDefault()))
            || s.lowercase(Locale.getDefault()).contains("do it after we marry".lowercase(Locale.getDefault()))
            || s.lowercase(Locale.getDefault()).contains("Awakening sss-rank skill after a kiss".lowercase(Locale.getDefault()))
            || s.lowercase(Locale.getDefault()).contains("without a daoist partner, I will die".lowercase(Locale.getDefault()))
            || s.lowercase(Locale.getDefault()).contains("above ten thousand people".lowercase(Locale.getDefault()))
            || s.lowercase(Locale.getDefault()).contains("After transformation".lowercase(Locale.getDefault()))
            || s.lowercase(Locale.getDefault()).contains("All the Female Apprentices Want to Kill Me".lowercase(Locale.getDefault()))
            || s.lowercase(Locale.getDefault()).contains("Yankee JK Kuzuhana-chan".lowercase(Locale.getDefault()))
            || s.lowercase(Locale.getDefault()).contains("After Ten Years of Chopping Wood".lowercase(Locale.getDefault()))
            || s.lowercase(Locale.getDefault()).contains("Crazy, A Three-Year-Old Sect Master?!".lowercase(Locale.getDefault()))
            || s.lowercase(Locale.getDefault()).contains("Killing Bites".lowercase(Locale.getDefault()))
            || s.lowercase(Locale.getDefault()).contains("Fairy Tail".lowercase(Locale.getDefault()))
            || s.lowercase(Locale.getDefault()).contains("Kekkon Yubiwa Monogatari".lowercase(Locale.getDefault()))
            || s.lowercase(Locale.getDefault()).contains("The Killer Inside".lowercase(Locale.getDefault()))
            || s.equals("leviathan", ignoreCase = true)){
            true
        }else{
            false
        }
    }catch (e:Exception){
        false.also {
            FileLogger.instance.report("IgnoreEcchiUtils", e)
        }
    }


    @JvmStatic
    fun isEcchi(summary: MangaSummary): Boolean = with(summary) {
        val nameAdult = getNameAdult(name)
        // Runs after getNameAdult, so that call, and any logging it does, still happens for this
        // title.
        if (name.equals("Against The Gods",ignoreCase = true)) return@with false
        if (genres==null) nameAdult else {
            // pureEcchi words go in first, so they are checked before ecchiList.
            val words = pureEcchi.toMutableList()
            words.addAll(ecchiList)
            // a genre string matches when it contains any of the words
            val genreMatches = words.any { this.genres!!.contains(it) }
            if (genreMatches) true else nameAdult
        }
    }

}
