/*
 * Downloads page images over HTTP and keeps them in a size-bounded DiskLruCache keyed by URL. set
 * builds a request through the provider manager and runs it. It wraps the body to report progress
 * and passes the stream to put. put writes a temporary file, hands it to the cache and compresses
 * the stored file on low-RAM devices. get returns a cached file only while it still exists and is
 * readable. The cache folder, the cache instance and the low-RAM flag are all created lazily on
 * first use.
 */
package org.ralnerel.mangareader.utils.glide.disk

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import android.webkit.MimeTypeMap
import com.tomclaw.cache.DiskLruCache
import com.tomclaw.cache.RecordNotFoundException
import okhttp3.Request
import okio.BufferedSource
import okio.buffer
import okio.sink
import org.ralnerel.mangareader.core.network.NetworkUtils
import org.ralnerel.mangareader.core.util.CancellableSource
import org.ralnerel.mangareader.core.util.NoDataReceivedException
import org.ralnerel.mangareader.core.util.ProgressResponseBody
import org.ralnerel.mangareader.feature.read.reader.webtoon.isLowRamDevice
import org.ralnerel.mangareader.feature.settings.tools.ToolView
import org.ralnerel.mangareader.providers.staff.MangaProviderManager
import org.ralnerel.mangareader.utils.FileLogger
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.Result

class ImageCacheManager(context: Context) {
	val mangaProviderManager: MangaProviderManager = MangaProviderManager.getInstance(context)

	private val isLowDevice by lazy {
		context.isLowRamDevice()
	}

	private val cacheDir by lazy {
		getCacheFile(context)
	}

	/**
	 * One file per key, with DISK_CACHE_MAX_SIZE as the size limit.
	 */
	private val lruCache by lazy {
		DiskLruCache.create(cacheDir, DISK_CACHE_MAX_SIZE)
	}

	val client = NetworkUtils.client

	fun clearCache() {
		val cache = lruCache
		// keySet is a copy, so deleting while iterating is safe.
		for (key in cache.keySet()) {
			try {
				cache.delete(key)
			} catch (e: RecordNotFoundException) {
				// Already gone, nothing to delete
			}
		}
	}

	fun compressFile(file: File) {
		// Compression applies only on low-RAM devices and to files that exist.
		if(!file.exists() || !isLowDevice) return
		val bounds = BitmapFactory.Options().apply {
			inJustDecodeBounds = true
		}
		var bitmap: Bitmap? = null
		// Decoding with inJustDecodeBounds only fills outWidth and outHeight and allocates no
		// pixels.
		BitmapFactory.decodeFile(file.absolutePath, bounds)
		try {
			val originalHeight =  bounds.outHeight
			if (originalHeight <= 0 || bounds.outWidth <= 0) {
				Log.w("ImageCache", "Invalid image dimensions, skipping compression.")
				return
			}
			// Only images at least 4000 px tall are re-encoded. For example, 1000x6000 decodes at
			// half size to 500x3000 RGB_565 and is rewritten in place as JPEG at quality 85.
			if (originalHeight < 4000) {
				Log.d("ImageCache", "No compression needed for this image.")
				return
			}
			val options = BitmapFactory.Options().apply {
				inSampleSize = 2
				inPreferredConfig = Bitmap.Config.RGB_565
			}
			bitmap = BitmapFactory.decodeFile(file.absolutePath, options)
			FileOutputStream(file).use { outputStream ->
				bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream)
			}
		} catch(e: Exception) {
			Log.e("ImageCache", "Compression failed", e)
			// The file may be truncated already; a missing entry is fetched again.
			file.delete()
			FileLogger.instance.report(e)
		} finally {
			bitmap?.recycle()
		}
	}

	operator fun get(key: String): File? {
		// The cache drops entries whose file has disappeared.
		val file = lruCache.get(key)
		// Checked again outside the cache's lock, since the file may be removed after the lock is
		// released.
		return file?.takeIf { it.exists() && it.canRead() }
	}

	/**
	 * Interruption and cancellation are rethrown, while any other failure is printed and reported
	 * as 0 bytes.
	 */
	fun getUsageSize(): Long = try {
		Result.success(ToolView.computeSizeInternal(cacheDir))
	} catch (e: InterruptedException) {
		throw e
	} catch (e: CancellationException) {
		throw e
	} catch (e: Throwable) {
		Result.failure(e)
	}.onFailure { it.printStackTrace() }.getOrNull() ?: 0L

    fun put(url: String, source: BufferedSource, mimeType: String?): File {
		val mimeTypeMap = MimeTypeMap.getSingleton()
		// The extension comes from the MIME type first, then from the URL, and falls back to
		// "dat". For example, "image/webp" gives "webp".
		val extension = mimeType?.let { mime ->
			mimeTypeMap.getExtensionFromMimeType(mime)?.takeIf {
				it.isNotEmpty()
			}
		} ?: MimeTypeMap.getFileExtensionFromUrl(url).takeUnless {
			it.isNullOrEmpty()
		} ?: "dat"
		// Temporary files are written to the parent of the cache folder, which is created if it is
		// missing.
		val parentFile = cacheDir.parentFile ?: error("Cannot get parent for ${cacheDir.absolutePath}")
		if(!parentFile.exists())
			parentFile.mkdirs()
		// A random UUID name keeps concurrent downloads from writing to the same temporary file.
		val fileName = "${UUID.randomUUID()}.$extension"
		val safeTempFile = File(parentFile, fileName)
		try {
			safeTempFile.outputStream().sink().buffer().use { output ->
				val bytesCopied = output.writeAll(
					CancellableSource(null, source),
				)
				// An empty body throws before anything reaches the cache, so no zero-byte entry is
				// stored.
				if (bytesCopied == 0L) {
					throw NoDataReceivedException("No data has been received from $url")
				}
			}
			// Compression runs on the file the cache returns, not on the temporary file.
			return lruCache.put(url, safeTempFile).also { it ->
				compressFile(it)
			}
		} finally {
			// The temporary file is deleted whether the copy and put succeed or throw.
			safeTempFile.delete()
		}
    }

	/**
	 * Returns null for a failed status, for 204, or for a missing body. Errors from execute
	 * propagate to the caller.
	 */
	operator fun set(url: String, tag: String?, cacheListener: CacheListener): File? {
		val request = Request.Builder().url(url).also {
			mangaProviderManager.prepareRequest(url, it, tag)
		}.build()
		val response = client.newCall(request).execute()
		// 204 No Content is excluded because it carries no image.
		return if (response.isSuccessful && response.code != HttpURLConnection.HTTP_NO_CONTENT) {
			response.use {
				val body = it.body ?: return null
				val responseBody =
					ProgressResponseBody(body, cacheListener)
				responseBody.use { rb ->
					val mimeType = rb.contentType()?.let { "${it.type}/${it.subtype}" }
					put(
						url = url,
						source = rb.source(),
						mimeType = mimeType,
					)
				}
			}
		} else {
			response.close()
			null
		}
	}
}

/**
 * The size limit passed to DiskLruCache.create for the page cache.
 */
const val DISK_CACHE_MAX_SIZE = 50000L;

/** The folder of the page cache, on external cache storage when there is one. */
fun getCacheFile(context: Context): File =
	File(context.externalCacheDir ?: context.cacheDir, "uil-images")
