/*
 * Finds manga to suggest from the user's reading history and favourites, and posts one of them as
 * a notification from a periodic WorkManager job. doWork tries to run as a foreground job first.
 * doWorkImpl then takes the ten most frequent genres of the seed titles and asks every source for
 * a genre-filtered list, three sources at a time. It scores each returned title against those
 * genres and sorts by score. A title drawn at random from the best third is loaded in detail and
 * shown by showNotification, with a read action that resumes from saved history. The companion
 * object schedules, checks and cancels the hourly unique work.
 */
package org.ralnerel.mangareader.feature.newchapter

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
import android.graphics.BitmapFactory
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.PendingIntentCompat
import androidx.core.text.HtmlCompat
import androidx.core.text.buildSpannedString
import androidx.preference.PreferenceManager
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.await
import androidx.work.workDataOf
import com.google.firebase.crashlytics.FirebaseCrashlytics
import okhttp3.Request
import org.ralnerel.mangareader.OpenMangaApplication
import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.core.db.entity.HistoryInfo
import org.ralnerel.mangareader.core.network.NetworkUtils
import org.ralnerel.mangareader.feature.manga.domain.MangaInfo
import org.ralnerel.mangareader.feature.newchapter.work.PeriodicWorkScheduler
import org.ralnerel.mangareader.feature.newchapter.work.WorkManagerHelper
import org.ralnerel.mangareader.feature.preview.PreviewActivity2
import org.ralnerel.mangareader.feature.read.ReadActivity2
import org.ralnerel.mangareader.items.MangaSummary
import org.ralnerel.mangareader.providers.FavouritesProvider
import org.ralnerel.mangareader.providers.HistoryProvider
import org.ralnerel.mangareader.providers.MangaProvider
import org.ralnerel.mangareader.providers.MangaSuggestion
import org.ralnerel.mangareader.providers.staff.MangaProviderManager
import org.ralnerel.mangareader.providers.staff.Providers
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlin.random.Random
import java.io.IOException
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.Result as KResult
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.channels.ProducerScope
import org.ralnerel.mangareader.providers.staff.ProviderSummary

class SuggestionsWorker(context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams), KoinComponent {
    /**
     * Compat manager used only for the foreground channel in getForegroundInfo; showNotification
     * gets the platform NotificationManager itself.
     */
    private val notificationManager by lazy { NotificationManagerCompat.from(context) }
    /**
     * Supplies the recent history titles for the seed and the saved chapter and page that
     * historyLookup returns.
     */
    internal val historyProvider by lazy { HistoryProvider.getInstance(context) }
    private val favouriteProvider by lazy { FavouritesProvider.getInstance(context) }
    /**
     * Default app preferences, read once per run for the hide_suggestions flag.
     */
    private val prefs: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(applicationContext)
    }

    /**
     * Any exception, including one from doWorkImpl, is printed, reported to Crashlytics and
     * becomes Result.failure. On success the number of ranked suggestions is returned under
     * hk_count.
     */
    override suspend fun doWork(): Result {
        // The foreground attempt comes first and its result is ignored, so the job still runs as
        // ordinary background work when the system refuses it.
        trySetForeground()
        return try {
            val sourcesRepository = Providers().sourceManager.getAllUnsafe()
            // Work proceeds only when this flag is true, which is the default. A false value ends
            // the run successfully with no output data.
            val hideSuggestions = prefs
                .getBoolean("hide_suggestions", true)
            if (!hideSuggestions) {
                return Result.success()
            }
            val count = doWorkImpl(sourcesRepository)

            Result.success(workDataOf("hk_count" to count))
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            Result.failure()
        }
    }

    /**
     * Returns how many ranked suggestions were kept (at most 100), or 0 when there is no seed or
     * no source. The count is the same whether or not a notification was posted.
     */
    suspend fun doWorkImpl(sourcesRepository: List<ProviderSummary>): Int {
        // The seed is loaded on Dispatchers.Default because seedBlock calls the history and
        // favourite providers synchronously.
        val seed = withContext(Dispatchers.Default, seedBlock)
        if (seed.isEmpty() || sourcesRepository.isEmpty()) {
            return 0
        }
        Log.e("hk_suggestions", "doWorkImpl: seed ${seed.size}")
        // Genres are split on commas without trimming, so " action" and "action" count as
        // different strings.
        val genres = seed.flatMap { it.genres?.split(",") ?: emptyList() }
        // groupBy keeps first-seen order and sortedByDescending is stable, so equally frequent
        // genres stay in the order they first appear. Example: [action, comedy, action, drama]
        // gives action(2), comedy(1), drama(1).
        val genreGroups = genres
            .groupBy { it }
            .entries.sortedByDescending { it.value.size }
        // At most ten tags are kept. Their order is their rank, which MangaSuggestionFlow turns
        // into scores, so the first tag is worth the most.
        val commonTags = genreGroups.subList(0, min(10, genreGroups.size)).map { it.key }
        Log.e("hk_suggestions", "doWorkImpl: tags $commonTags")
        val semaphore = Semaphore(3)
        // channelFlow runs producerBlock, which sends one list per source. flatten turns those
        // lists into single titles, and the wrapper attaches a relevance score to each. toList
        // returns only after every source coroutine has finished.
        val suggestions = MangaSuggestionFlow(
            channelFlow(producerBlock(sourcesRepository, semaphore, this, commonTags)).flatten().filterNotNull(),
            this, commonTags
        ).toList()
        // Sorted highest relevance first, and only the top 100 are kept.
        val distinct = suggestions.sortedWith(RelevanceComparator().reversed()).take(100)
        Log.e("hk_suggestions", "doWorkImpl: suggestions ${distinct.size}")
        // Makes up to four attempts to post one notification. The loop returns after the first
        // attempt that throws nothing, even when no provider matched and nothing was shown.
        repeat(4) {
            try {
                // pick among the best third, at least the first one
                val picked = distinct[Random.nextInt(0, (distinct.size / 3).coerceAtLeast(1))]
                val manager = MangaProviderManager.getInstance(applicationContext)
                val manga = picked.manga
                val provider =
                    manager.providers.get(manga.provider, manga.path)
                if (provider != null) {
                    // A null detail result throws here and counts as a failed attempt.
                    val details = provider.getDetailedInfo(manga)!!
                    showNotification(manga, details)
                }
                return distinct.size
            } catch (e:CancellationException){
                throw e
            }catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return distinct.size
    }

    /**
     * Returns up to 20 random titles from one provider, filtered by genre. Any failure other than
     * interruption or cancellation yields an empty list, so one failing source does not stop the
     * others.
     */
    private fun getList(provider: MangaProvider, tags: List<String>): List<MangaInfo> {
        val result = try {
            provider.getSortTitles(applicationContext)
            val genresTitles = provider.getGenresTitles(applicationContext)
            // first tag that matches one of the provider's genres
            val tag = tags.firstNotNullOfOrNull { tag ->
                genresTitles?.firstOrNull { it.almostEquals(tag) }
            }
            // The index of the matched provider genre is passed on. When nothing matched, or the
            // provider has no genre list, 0 is passed instead.
            val genre = genresTitles?.indexOf(tag)?.takeIf { it != -1 }
            val list = provider.getList(0, 0, genre ?: 0)
            Log.e("hk_suggestions", "doWorkImpl: getList ${list.size} tag $tag")
            // The list is shuffled before 20 are taken, so repeated runs draw different titles
            // from the same listing.
            KResult.success(list.shuffled().take(20))
        } catch (e: InterruptedException) {
            throw e
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            KResult.failure(e)
        }
        result.exceptionOrNull()?.printStackTrace()
        return result.getOrDefault(emptyList())
    }

    /**
     * Emits every element of each list in list order, and completes when the upstream flow does.
     */
    private fun <T> Flow<List<T>>.flatten(): Flow<T> = flow {
        collect { list ->
            list.forEach { emit(it) }
        }
    }

    /**
     * True when the Levenshtein distance of the lowercased strings is below 40% of their mean length.
     */
    fun String.almostEquals(other: String): Boolean {
        // Locale.ROOT keeps the lowercasing independent of the device language.
        val lhs = lowercase(Locale.ROOT)
        val rhs = other.lowercase(Locale.ROOT)
        val distance = when {
            lhs == rhs -> 0
            lhs.isEmpty() -> rhs.length
            rhs.isEmpty() -> lhs.length
            else -> {
                // Two rolling rows of the edit-distance table, each one longer than lhs. cost
                // holds the previous row and newCost the row being filled.
                val lhsLength = lhs.length + 1
                val rhsLength = rhs.length + 1
                var cost = Array(lhsLength) { it }
                var newCost = Array(lhsLength) { 0 }
                for (i in 1 until rhsLength) {
                    newCost[0] = i
                    for (j in 1 until lhsLength) {
                        // Substitution cost: 0 when the two characters agree, otherwise 1.
                        val match = if (lhs[j - 1] == rhs[i - 1]) 0 else 1
                        val costReplace = cost[j - 1] + match
                        val costInsert = cost[j] + 1
                        val costDelete = newCost[j - 1] + 1
                        newCost[j] = minOf(costInsert, costDelete, costReplace)
                    }
                    // Swapping reuses both arrays. After the final swap the finished row is in
                    // cost, so its last cell is the distance.
                    val swap = cost
                    cost = newCost
                    newCost = swap
                }
                cost[lhs.length]
            }
        }
        // The threshold uses the mean of the two original lengths. Example: comedy vs comedie has
        // distance 2 and mean length 6.5, and 0.31 < 0.4 gives true. Two empty strings give 0/0,
        // which is NaN, so they do not count as almost equal.
        return distance.toFloat() / ((length + other.length) / 2f) < 0.4f
    }

    /**
     * Builds the notification WorkManager shows while the job runs in the foreground. The channel
     * is created on every call; creating a channel whose id already exists only updates it.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        val channelName = applicationContext.getString(R.string.suggestions_worker)
        val channel = NotificationChannelCompat
            .Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
            .setName(channelName)
            .setShowBadge(true)
            .setSound(null, null)
            .setLightsEnabled(true)
            .build()
        notificationManager.createNotificationChannel(channel)
        // Carries a cancel action that WorkManager builds for this worker's id, and an
        // indeterminate progress bar because the job reports no progress.
        val builder = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setContentTitle(channelName)
            .addAction(
                R.drawable.ic_cancel,
                applicationContext.getString(R.string.cancel),
                WorkManager.getInstance(applicationContext).createCancelPendingIntent(id),
            )
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setDefaults(0)
            .setOngoing(false)
            .setSound(null)
            .setProgress(0, 0, true)
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .setForegroundServiceBehavior(
                if (tags.contains("hk_suggestions_oneshot")) {
                    // The tag hk_suggestions_oneshot shows the notification at once. Other runs
                    // let the system defer it, so a short run may finish before it appears.
                    NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE
                } else {
                    NotificationCompat.FOREGROUND_SERVICE_DEFERRED
                },
            )
        // Per-channel notification settings exist only from Android O, so the settings action is
        // added only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val settingsIntent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, applicationContext.packageName)
                .putExtra(Settings.EXTRA_CHANNEL_ID, CHANNEL_ID)
            // The last argument false makes this PendingIntent immutable.
            builder.addAction(
                R.drawable.frame_warning,
                applicationContext.getString(R.string.notification_settings),
                PendingIntentCompat.getActivity(applicationContext, 1, settingsIntent, 0, false),
            )
        }
        // From Android Q a foreground service type can be given, declared here as data sync; older
        // versions use the two-argument form.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(NOTIFICATION_ID, builder.build(), FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            ForegroundInfo(NOTIFICATION_ID, builder.build())
        }
    }

    /**
     * Resolves Koin from the global context. GlobalContext.get() throws when Koin has not been
     * started.
     */
    override fun getKoin(): Koin {
        return GlobalContext.get()
    }

    /**
     * Posts one suggestion notification for manga, using details for its text, image and intents.
     * The cover is downloaded synchronously on the calling thread. Any network error propagates to
     * doWorkImpl, which counts the attempt as failed.
     */
    @Throws(IOException::class)
    suspend fun showNotification(manga: MangaInfo, details: MangaSummary) {
        val context = applicationContext
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channel objects exist only from Android O; earlier versions ignore the channel id given
        // to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                SUGGESTIONS_CHANNEL,
                context.getString(R.string.suggestions),
                NotificationManager.IMPORTANCE_DEFAULT,
            )
            channel.description = context.getString(R.string.suggestions_summary)
            channel.setShowBadge(true)
            channel.enableLights(true)
            channel.enableVibration(true)
            notificationManager.createNotificationChannel(channel)
        }
        // The manga id is used as the notification id and as the request code of the content
        // intent.
        val id = details.id
        val title = context.getString(R.string.suggestion, details.name)
        val notification = NotificationCompat.Builder(context, SUGGESTIONS_CHANNEL).apply {
            val genres = details.genres ?: ""
            setContentText(genres)
            setContentTitle(title)
            val imageUrl = details.preview
            // This is a blocking call. An error status still returns a response. A body that does
            // not decode as an image leaves image null, and the notification then has no large
            // icon.
            val output = NetworkUtils.client.newCall(
                Request.Builder().url(imageUrl).build(),
            ).execute()
            val image = output.use { response ->
                response.body?.byteStream()?.let { BitmapFactory.decodeStream(it) }
            }
            setLargeIcon(image)
            setSmallIcon(R.drawable.ic_stat_suggestions)
            val descriptionHtml = details.description
            // drops the U+FFF0..U+FFFF specials (object replacement chars) left by fromHtml
            val description =
                descriptionHtml?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_COMPACT) }
                    ?.filterTo(StringBuilder()) { it !in '\ufff0'..'\uffff' }
            // Expanded text is set only when a description remains after filtering; otherwise the
            // genres line is the only body text.
            if (!description.isNullOrBlank()) {
                setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText(
                            buildSpannedString {
                                append(genres)
                                append('\n')
                                append(description)
                            },
                        )
                        .setBigContentTitle(title),
                )
            }
            // Tapping opens the preview screen with the detail bundle. FLAG_UPDATE_CURRENT
            // refreshes the extras of an existing PendingIntent with the same request code.
            val intent = Intent(context, PreviewActivity2::class.java).putExtras(
                details.toBundle(),
            )
            setContentIntent(
                PendingIntentCompat.getActivity(
                    context,
                    id,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT,
                    false,
                ),
            )
            setAutoCancel(true)
            setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            setShortcutId(details.id.toString())
            priority = NotificationCompat.PRIORITY_DEFAULT
            val intentRead = Intent(context, ReadActivity2::class.java)
            intentRead.putExtras(details.toBundle())
            // History is read on Dispatchers.Default, like the seed.
            val history = withContext(Dispatchers.Default) {
                historyLookup(manga = manga)
            }
            if (history != null) {

                // chapter and page are added only when the saved chapter number is found among the
                // detail's chapters; otherwise the reader gets just the bundle.
                val indexByNumber = details.chapters.indexByNumber(history.chapter)

                if (indexByNumber != -1) {
                    intentRead.putExtra("chapter", indexByNumber)
                    intentRead.putExtra("page", history.page)
                }
            }

            // Request code id + 2 keeps this PendingIntent separate from the content intent, which
            // uses request code id.
            addAction(
                R.drawable.ic_read,
                applicationContext.getString(R.string.continue_reading),
                PendingIntentCompat.getActivity(
                    applicationContext,
                    id + 2,
                    intentRead,
                    0,
                    false,
                )
            )
        }.build()
        // Tag and id together identify the notification, so suggesting the same manga again
        // replaces the earlier notification.
        notificationManager.notify(SUGGESTIONS_CHANNEL, id, notification)
    }

    private fun historyLookup(manga: MangaInfo): HistoryInfo? =
        historyProvider.get(manga)

    /**
     * Returns whether setForeground succeeded. Any failure other than interruption or cancellation
     * is swallowed.
     */
    suspend fun CoroutineWorker.trySetForeground(): Boolean {
        val result = try {
            setForeground(getForegroundInfo())
            KResult.success(Unit)
        } catch (e: InterruptedException) {
            throw e
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            KResult.failure(e)
        }
        return result.isSuccess
    }

    /**
     * The seed is getLast(20) history titles plus getListOldUpdate(20) favourites. distinctBy
     * keeps the first copy of each id, so the history entry wins over a duplicate favourite.
     */
    private val seedBlock: suspend CoroutineScope.() -> List<MangaInfo> = {
        val history = historyProvider.dao.getLast(20).run {
            HistoryInfo.historyToMangaList(this)
        }
        val favorite = favouriteProvider.getListOldUpdate(20)
        (history + favorite)
            .distinctBy { it.id }
    }

    /**
     * Orders by relevance ascending; doWorkImpl reverses it to get best-first order.
     */
    private class RelevanceComparator : Comparator<MangaSuggestion> {
        override fun compare(o1: MangaSuggestion, o2: MangaSuggestion): Int =
            compareValues(o1.relevance, o2.relevance)
    }

    /**
     * Builds the body for channelFlow: one child coroutine per source, in shuffled order so start
     * order varies between runs. Each child sends while still holding its permit, so a slow
     * collector also slows how fast new providers are queried.
     */
    private fun producerBlock(
        sources: List<ProviderSummary>,
        semaphore: Semaphore,
        worker: SuggestionsWorker,
        tags: List<String>
    ): suspend ProducerScope<List<MangaInfo>>.() -> Unit = {
        sources.shuffled().forEach { summary ->
            launch {
                semaphore.withPermit {
                    val mangaProvider = summary.provider
                    val suggestions = worker.getList(mangaProvider, tags)
                    send(suggestions)
                }
            }
        }
    }

    /**
     * A cold flow that wraps the flattened titles and emits each with a relevance score. Scoring
     * happens only while toList collects it.
     */
    private class MangaSuggestionFlow(
        private val source: Flow<MangaInfo>,
        private val worker: SuggestionsWorker,
        private val tags: List<String>
    ) : Flow<MangaSuggestion> {
        override suspend fun collect(collector: FlowCollector<MangaSuggestion>) {
            source.collect { value ->
                // Each matching genre scores by the rank of the tag it matches,
                // normalized by the best score this many genres could reach.
                val relevance =
                    value.genres?.split(",").orEmpty()
                        .run {
                            // Each genre earns tags.size minus the index of its first almost-equal
                            // tag, or 0 when nothing matches. Example: tags [a,b,c] and genres a,b
                            // give 3 + 2 = 5; top is 2 and denom is 2 * 5 / 2 = 5, so relevance is
                            // 1.0. A genre repeated in the list scores each time, which can push
                            // the ratio above 1.
                            val numerator = map { genre ->
                                tags.indexOfFirst { with(worker) { it.almostEquals(genre) } }
                                    .takeIf { it >= 0 }?.let { tags.size - it } ?: 0
                            }
                                .sum().toDouble()
                            // This is the sum of the top size scores, T + (T-1) + … (at most T
                            // of them). For tags [a,b,c] and genres "b,x": 2/5, squared to 0.16.
                            // No genres or no tags score 0.
                            val top = minOf(size, tags.size)
                            // This is the sum of top consecutive terms running from tags.size down
                            // to tags.size - top + 1.
                            val denom =
                                top * (tags.size + tags.size + 1 - top) / 2.0
                            // Squaring widens the gap between partial and full matches: a ratio of
                            // 0.5 becomes 0.25.
                            if (denom > 0) (numerator / denom).pow(2).toFloat() else 0f
                        }
                val suggestion = MangaSuggestion(value, relevance)
                collector.emit(suggestion)
            }
        }
    }

    /**
     * All three scheduler methods use the same unique work name, so they act on one periodic job.
     */
    companion object : PeriodicWorkScheduler {
        private const val WORK_TAG = "hk_suggestions"
        /**
         * Used both as the channel id and as the notification tag in showNotification.
         */
        private const val SUGGESTIONS_CHANNEL = "hk_suggestions"
        private const val CHANNEL_ID = "hk_suggestion_worker"
        /**
         * Id of the foreground notification. Suggestion notifications use the manga id under their
         * own tag instead.
         */
        private const val NOTIFICATION_ID = 85

        /**
         * Runs hourly, but only on an unmetered network and when the battery is not low. A failed
         * run retries with linear backoff starting at one hour. UPDATE applies the new request to
         * an existing job instead of enqueuing a second one.
         */
        override suspend fun schedule(context: OpenMangaApplication) {
            val request =
                PeriodicWorkRequest.Builder(
                    SuggestionsWorker::class.java,
                    1,
                    TimeUnit.HOURS,
                ).run {
                    val constraints = Constraints.Builder().setRequiredNetworkType(
                        NetworkType.UNMETERED,
                    ).setRequiresBatteryNotLow(true).setRequiresDeviceIdle(false).build()
                    setConstraints(constraints)
                    addTag(WORK_TAG)
                    setBackoffCriteria(BackoffPolicy.LINEAR, 1, TimeUnit.HOURS)
                    build()
                }
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_TAG,
                ExistingPeriodicWorkPolicy.UPDATE,
                request,
            ).await()
        }

        /**
         * True when any work under the unique name has not yet finished, whether enqueued, running
         * or blocked.
         */
        override suspend fun isScheduled(context: OpenMangaApplication): Boolean {
            val helper = WorkManagerHelper(WorkManager.getInstance(context))
            return helper.getUniqueWorkInfoByName(WORK_TAG)
                .any { !it.state.isFinished }
        }

        /**
         * Cancels the unique periodic work and suspends until WorkManager has completed the cancel
         * operation.
         */
        override suspend fun unschedule(context: OpenMangaApplication) {
            WorkManager.getInstance(context).cancelUniqueWork(WORK_TAG).await()
        }
    }
}
