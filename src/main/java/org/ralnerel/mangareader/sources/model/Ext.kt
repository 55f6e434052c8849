/*
 * Enum constants whose name feeds the ManualSource id hash through sExt.
 */
package org.ralnerel.mangareader.sources.model

enum class Ext { MAD, Them, GProv, TeamProv, MeProv }
