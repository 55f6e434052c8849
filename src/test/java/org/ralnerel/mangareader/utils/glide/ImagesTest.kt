/*
 * Robolectric tests load images from a StubSite, covers through ImageUtils.setThumbnail into an
 * ImageView and pages through ImageCacheManager. Each test calls site.install(app) before loading.
 * They check the decoded colour or the bytes, that the request carried the provider's site root as
 * Referer, and that a missing image ends as null.
 */
package org.ralnerel.mangareader.utils.glide

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.bumptech.glide.request.Request
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.ralnerel.mangareader.AppTest
import org.ralnerel.mangareader.StubSite
import org.ralnerel.mangareader.items.ThumbSize
import org.ralnerel.mangareader.utils.ImageUtils
import org.ralnerel.mangareader.utils.glide.disk.CacheListener
import org.ralnerel.mangareader.utils.glide.disk.ImageCacheManager
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/** Covers through the app's Glide module, pages through the page cache. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImagesTest : AppTest() {
    private val madara = "org.ralnerel.mangareader.stub.madara"

    /** The colour of the picture setThumbnail puts in a view, or null when it ends on the placeholder. */
    private fun thumbnail(provider: String?, url: String): Int? {
        val view = ImageView(app)
        ImageUtils.setThumbnail(provider, view, url, ThumbSize(8))
        // Gives each load 20 000 ms before the loop gives up.
        val deadline = System.currentTimeMillis() + 20_000
        do {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        } while ((view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) as Request).isRunning && System.currentTimeMillis() < deadline)
        // Pixel (4, 4) lies inside the bitmap made at ThumbSize(8). A drawable that is not a
        // BitmapDrawable counts as the placeholder and gives null.
        return (view.drawable as? BitmapDrawable)?.bitmap?.getPixel(4, 4)
    }

    private fun StubSite.lastRequest(path: String) =
        generateSequence { server.takeRequest(0, TimeUnit.SECONDS) }.last { it.path == path }

    @Test
    fun coversLoadWithTheProviderHeadersAndFromFiles() = StubSite().use { site ->
        site.install(app)
        assertEquals(Color.RED, thumbnail(madara, site.url("/madara/img/red.png")))
        assertEquals(site.url("/madara/"), site.lastRequest("/madara/img/red.png").getHeader("Referer"))
        val file = File(app.filesDir, "cover.png").apply { writeBytes(File(StubSite.SITE, "img/blue.png").readBytes()) }
        // A null provider with a file path loads from disk.
        assertEquals(Color.BLUE, thumbnail(null, file.path))
        assertNull(thumbnail(madara, site.url("/madara/img/none.png")))
    }

    @Test
    fun pagesGoIntoTheCacheAndComeBack() = StubSite(tls = true).use { site ->
        site.install(app)
        val cache = ImageCacheManager(app)
        val url = site.url("/madara/img/blue.png")
        var progress = 0f
        val file = cache.set(url, madara, object : CacheListener {
            override fun onProgressChanged(progress1: Float) { progress = progress1 }
        })!!
        // A finished download reports progress 1f.
        assertEquals(1f, progress)
        // The cache lookup returns the same file that set produced.
        assertEquals(file, cache[url])
        assertArrayEquals(File(StubSite.SITE, "img/blue.png").readBytes(), file.readBytes())
        assertEquals(site.url("/madara/"), site.lastRequest("/madara/img/blue.png").getHeader("Referer"))
        // A failed download returns null and leaves nothing in the cache.
        assertNull(cache.set(site.url("/madara/img/none.png"), madara, object : CacheListener {
            override fun onProgressChanged(progress: Float) = Unit
        }))
        assertNull(cache[site.url("/madara/img/none.png")])
    }
}
