/*
 * Holds one required name string, serialized under the key name.
 */
package org.ralnerel.mangareader.providers.GProviderUtils

import kotlinx.serialization.Serializable

@Serializable
class NameDto(
    val name: String
)
