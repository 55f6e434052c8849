package org.ralnerel.mangareader.feature.read.reader

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.FileOutputStream
import java.util.concurrent.Executors

/**
 * Re-encodes a page file that the image view could not decode: the platform decoder reads it and
 * it is written back in place as PNG. The result reaches the callback on the main thread.
 */
class FileConverter private constructor() {

    private val executor = Executors.newSingleThreadExecutor()
    private val handler = Handler(Looper.getMainLooper())

    fun convertAsync(path: String, callback: ConvertCallback) {
        executor.execute {
            val success = try {
                convert(path)
            } catch (e: Exception) {
                false
            } catch (e: OutOfMemoryError) {
                false
            }
            handler.post { callback.onConvertDone(success) }
        }
    }

    private fun convert(path: String): Boolean {
        val bitmap = BitmapFactory.decodeFile(path) ?: return false
        try {
            FileOutputStream(path).use { out ->
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            }
        } finally {
            bitmap.recycle()
        }
    }

    interface ConvertCallback {
        fun onConvertDone(success: Boolean)
    }

    class ConvertException : Exception()

    companion object {
        private var instance: FileConverter? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): FileConverter = instance ?: FileConverter().also { instance = it }
    }
}
