/*
 * Glide factory that hands out CustomOkHttpLoader instances, each sharing the factory's context,
 * OkHttp client and provider manager; teardown has nothing to release.
 */
package org.ralnerel.mangareader.utils.glide

import android.content.Context
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import okhttp3.OkHttpClient
import org.ralnerel.mangareader.providers.staff.MangaProviderManager
import java.io.InputStream

class CustomOkHttpLoaderFactory(
    val context: Context,
    val client: OkHttpClient,
    val mangaProviderManager: MangaProviderManager
) :
    ModelLoaderFactory<CustomImageModel, InputStream> {
    /**
     * A new loader is created on every build call, and multiFactory is not consulted.
     */
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<CustomImageModel, InputStream> {
        return CustomOkHttpLoader(context, client, mangaProviderManager)

    }

    override fun teardown() {
    }
}
