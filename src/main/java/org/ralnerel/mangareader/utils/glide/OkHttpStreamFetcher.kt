/*
 * Glide data fetcher that declares to Glide that it yields InputStream data from a remote source.
 */
package org.ralnerel.mangareader.utils.glide

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.data.DataFetcher.DataCallback
import java.io.InputStream

class OkHttpStreamFetcher : DataFetcher<InputStream> {
    override fun loadData(priority: Priority, callback: DataCallback<in InputStream>) {
        TODO("Not yet implemented")
    }

    override fun cleanup() {
        TODO("Not yet implemented")
    }

    override fun cancel() {
        TODO("Not yet implemented")
    }

    /**
     * Matches the data class and source reported by the network fetcher in CustomOkHttpLoader.
     */
    override fun getDataClass() = InputStream::class.java

    override fun getDataSource() = DataSource.REMOTE


}
