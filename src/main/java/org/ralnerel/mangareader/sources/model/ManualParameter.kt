/*
 * Holds per-source options; only listUrl, paraWithoutAjax and postReq can change after
 * construction.
 */
package org.ralnerel.mangareader.sources.model

data class ManualParameter(
    var listUrl:String?=null,
    val tagPrefix:String?=null,
    var paraWithoutAjax:Boolean=false,
    var postReq : Boolean? = false
)
