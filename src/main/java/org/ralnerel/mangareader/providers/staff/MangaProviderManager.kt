package org.ralnerel.mangareader.providers.staff

import android.content.Context
import okhttp3.Request
import org.json.JSONArray

/**
 * The provider registry as the screens use it: [providers] for look-ups, [mProviders] for the
 * sources list in the order the user set, and [providersCount] for how many of them are active.
 */
class MangaProviderManager {

    @JvmField
    val providers = Providers()

    /** The application context the registry was built with. */
    val context: Context
        get() = providers.sourceManager.context

    var mProviders: ArrayList<ProviderSummary> = ArrayList()
        private set

    /** Providers above the divider of the sources screen; all of them until the user moves it. */
    val providersCount: Int
        get() = prefs().getInt(KEY_COUNT, mProviders.size).coerceIn(0, mProviders.size)

    init {
        update()
    }

    private fun prefs() = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Reloads the registry and sorts it by the saved order; providers not in it go last. */
    fun update() {
        val order = savedOrder()
        val all = providers.sourceManager.getAllUnsafe()
        mProviders = ArrayList(all.sortedWith(compareBy<ProviderSummary> { summary ->
            order.indexOf(summary.idStr).let { if (it == -1) Int.MAX_VALUE else it }
        }.thenBy { it.id }))
    }

    fun updateOrder(list: ArrayList<ProviderSummary>) {
        prefs().edit().putString(KEY_ORDER, JSONArray(list.map { it.idStr }).toString()).apply()
    }

    fun delete(summary: ProviderSummary) {
        summary.idStr?.let { providers.sourceManager.sourcesMap.remove(it) }
        mProviders = ArrayList(mProviders.filter { it !== summary })
    }

    /** Adds the headers of the provider [tag] (or of the one serving [url]) to an image request. */
    fun prepareRequest(url: String, builder: Request.Builder, tag: String?) {
        providers.get(tag, url)?.headers?.forEach { (name, value) ->
            builder.header(name, value)
        }
    }

    private fun savedOrder(): List<String> {
        val json = prefs().getString(KEY_ORDER, null) ?: return emptyList()
        return try {
            val array = JSONArray(json)
            (0 until array.length()).map { array.getString(it) }
        } catch (e: Exception) {
            emptyList()
        }
    }

    companion object {
        private const val PREFS = "providers"
        private const val KEY_COUNT = "count"
        private const val KEY_ORDER = "order"

        /** Set when the stored sources changed; the registry rebuilds on its next read. */
        @JvmStatic
        var hasCommit = false

        @Volatile
        private var instance: MangaProviderManager? = null

        @JvmStatic
        fun getInstance(context: Context): MangaProviderManager =
            instance ?: synchronized(this) {
                instance ?: MangaProviderManager().also { instance = it }
            }
    }
}
