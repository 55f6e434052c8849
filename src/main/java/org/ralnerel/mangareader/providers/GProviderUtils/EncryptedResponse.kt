/*
 * Serializable wrapper carrying a single string payload in its data property.
 */
package org.ralnerel.mangareader.providers.GProviderUtils

import kotlinx.serialization.Serializable

@Serializable
class EncryptedResponse(val data: String)
