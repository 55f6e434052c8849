package org.ralnerel.mangareader.core.network

import java.io.IOException

/**
 * The site answered with its Cloudflare check page instead of the content. [url] is the page the
 * user must open once (ExceptionResolver) so that its cookies let the next request through.
 */
class CloudFlareProtectedException(val url: String) : IOException("Cloudflare protected: $url")
