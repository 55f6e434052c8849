/*
 * Sets up process-wide services when the app starts: dependency modules, a newer TLS provider on
 * older Android, ad SDKs, theme updates, a crash file logger, thumbnail sizes, animation timing,
 * logging and background work scheduling. Order in onCreate matters: Injekt is loaded before
 * uiPreferences is first read, and Koin is started before anything resolves Koin dependencies,
 * such as the worker factory in workManagerConfiguration. The companion object keeps a weak
 * reference to the base context, which static callers use to reach the running application.
 */
package org.ralnerel.mangareader

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.StrictMode
import android.os.StrictMode.VmPolicy
import android.preference.PreferenceManager
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.work.Configuration
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd
import com.applovin.sdk.AppLovinMediationProvider
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.facebook.ads.AudienceNetworkAds
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.security.Security
import kotlinx.coroutines.flow.launchIn
import org.conscrypt.Conscrypt
import org.ralnerel.mangareader.core.network.DefaultAgent
import org.ralnerel.mangareader.core.network.OpenMangaLogTree
import org.ralnerel.mangareader.core.network.cloudflarescrape.AppInjektModule
import org.ralnerel.mangareader.core.network.AppDependencies
import org.ralnerel.mangareader.di.AppModuleLambda
import org.ralnerel.mangareader.di.appModule
import org.ralnerel.mangareader.di.dbModules
import org.ralnerel.mangareader.feature.newchapter.di.newChapterModule
import org.ralnerel.mangareader.feature.newchapter.work.WorkScheduleManager
import org.ralnerel.mangareader.items.ThumbSize
import org.ralnerel.mangareader.preference.UiPreferences
import org.ralnerel.mangareader.utils.AnimUtils
import org.ralnerel.mangareader.utils.AppHelper
import org.ralnerel.mangareader.utils.FileLogger
import org.ralnerel.mangareader.utils.asHotFlow
import org.koin.android.ext.android.get
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import timber.log.Timber
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.injectLazy

class OpenMangaApplication :
    Application(),
    Configuration.Provider {

    /**
     * Resolved from Injekt on first access, which happens at the theme flow in onCreate, after
     * importModule has run.
     */
    private val uiPreferences: UiPreferences by injectLazy()

    /**
     * Created once, on first access, with this application as its argument.
     */
    val appDependencies by lazy { AppDependencies(this) }

    /** Kept here: it listens to the preferences, which hold their listeners weakly. */
    private lateinit var workScheduleManager: WorkScheduleManager

    /**
     * Runs before onCreate, so the companion's context and get() work from that point on.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        _context = WeakReference(base)
    }

    override fun onCreate() {
        super.onCreate()
        Injekt.importModule(AppInjektModule(this))
        // Leaked-closable detection covers only the startup code up to the reset to an empty
        // policy further down.
        StrictMode.setVmPolicy(
            VmPolicy.Builder()
                .detectLeakedClosableObjects()
                .penaltyLog()
                .build()
        )
        try {
            // Below Android 10 (API 29), Conscrypt is inserted at position 1, so it is preferred
            // over the platform providers.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                Security.insertProviderAt(Conscrypt.newProvider(), 1)
            }
        } catch (e: Exception) {
            // Keep the default security providers
        }
        val sp = getSharedPreferences("MyPref", MODE_PRIVATE)
        // Defaults to false, so an app-open ad manager is created unless the "subscribe" flag was
        // stored as true.
        val isPrime: Boolean = sp.getBoolean("subscribe", false)
        val configuration =
            AppLovinSdkInitializationConfiguration
                .builder(
                    "YOUR_APPLOVIN_SDK_KEY",
                    this
                )
                .setMediationProvider(
                    AppLovinMediationProvider.MAX
                ).build()

        AppLovinSdk.getInstance(this)
            .initialize(configuration) { sdkConfiguration: AppLovinSdkConfiguration? ->
                if (!isPrime)
                    // The instance is not stored because its constructor registers it as a process
                    // lifecycle observer.
                    ExampleAppOpenManager(this@OpenMangaApplication)
            }

        AudienceNetworkAds.initialize(this)


        uiPreferences.themeMode().asHotFlow {
            // Each theme mode value from the flow is passed to this lambda; collection lasts as
            // long as the process.
            AppModuleLambda(3).invoke(it)
        }.launchIn(ProcessLifecycleOwner.get().lifecycleScope)

        startKoin {
            androidContext(this@OpenMangaApplication)
            modules(appModule, dbModules, newChapterModule)
        }


        FileLogger.instance = FileLogger(this).also {
            // Saves the previous default handler in mOldHandler before FileLogger becomes the
            // default handler on the next line.
            it.mOldHandler = Thread.getDefaultUncaughtExceptionHandler()
        }
        Thread.setDefaultUncaughtExceptionHandler(FileLogger.instance)

        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val version: Int = defaultSharedPreferences.getInt("_log_version", 0)
        // The log is reset only once per stored version. On a fresh install the stored value is 0,
        // so 215 is saved and the header is written. Later launches read 215 and skip this block.
        // The version is saved before the write, so a failed write is not retried.
        if (version < 215) {
            defaultSharedPreferences.edit().putInt("_log_version", 215).apply()
            // Start a fresh log file with a device info header
            val logFile = FileLogger.instance.mLogFile
            var stream: FileOutputStream? = null
            try {
                // Deleting first means the append-mode stream creates a new file, so the header is
                // the first text in it.
                logFile.delete()
                val isPrimeUser: Boolean =
                    getSharedPreferences("MyPref", MODE_PRIVATE).getBoolean("subscribe", false)
                stream = FileOutputStream(logFile, true)
                stream.write(
                    ("Init logger: " +
                        AppHelper.getReadableDateTime(System.currentTimeMillis()) +
                        "\nApp version: 215 (" + BuildConfig.VERSION_NAME + ")\n\nDevice info:\n" + Build.FINGERPRINT +
                        "\nisPrime :" + isPrimeUser + "\nAndroid: " + Build.VERSION.RELEASE + " (API v" +
                        Build.VERSION.SDK_INT + ")\n\n").toByteArray()
                )
                stream.flush()
            } catch (e: Exception) {
                // Writing the header is best effort
            } finally {
                try {
                    // Stream is null when the FileOutputStream constructor threw, so there is
                    // nothing to close.
                    stream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        StrictMode.setVmPolicy(VmPolicy.Builder().build())

        val w = resources.getDimensionPixelSize(R.dimen.cover_width)
        val h = resources.getDimensionPixelSize(R.dimen.cover_height)
        // The list thumbnail takes separate width and height values from the cover dimensions. The
        // other sizes use a single dimension each.
        ThumbSize.THUMB_SIZE_LIST = ThumbSize().apply {
            mHeight = h
            mWidth = w
        }
        ThumbSize.THUMB_SIZE_SMALL = ThumbSize(resources.getDimensionPixelSize(R.dimen.thumb_size_small))
        ThumbSize.THUMB_SIZE_MEDIUM =
            ThumbSize(resources.getDimensionPixelSize(R.dimen.thumb_size_medium))
        ThumbSize.THUMB_SIZE_LARGE = ThumbSize(resources.getDimensionPixelSize(R.dimen.thumb_size_large))

        // System short animation time in milliseconds.
        AnimUtils.DURATION_SHORT = getResources().getInteger(android.R.integer.config_shortAnimTime)

        DefaultAgent.get()
        Timber.plant(OpenMangaLogTree())
        workScheduleManager = WorkScheduleManager(this)
        workScheduleManager.init()
    }

    /**
     * Builds a new Configuration on every read. The worker factory comes from Koin, so it is
     * available only after startKoin.
     */
    override val workManagerConfiguration: Configuration
        get() =
            Configuration.Builder()
                .setMinimumLoggingLevel(Log.INFO)
                .setWorkerFactory(get())
                .build()

    class ExampleAppOpenManager(private val context: Context) : LifecycleObserver, MaxAdListener {
        private val appOpenAd: MaxAppOpenAd

        init {
            // ON_START fires each time the process comes to the foreground, so onStart below runs
            // on every return to the app.
            ProcessLifecycleOwner.get().lifecycle.addObserver(this)
            appOpenAd = MaxAppOpenAd("YOUR_AD_UNIT_ID", context)
            appOpenAd.setListener(this)
        }

        public override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {}

        // MAX Ad Listener
        public override fun onAdHidden(maxAd: MaxAd) {}
        public override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            Log.e("AppOpen", error.getMessage())
        }

        public override fun onAdClicked(maxAd: MaxAd) {}
        public override fun onAdDisplayed(maxAd: MaxAd) {}
        public override fun onAdLoaded(maxAd: MaxAd) {}

        // Lifecycle Events
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onStart() {
            // Shows the ad if one has loaded, otherwise requests one. For example, the first
            // foreground after creation loads an ad, and the next foreground shows it. onAdHidden
            // does nothing, so the next ad is requested at the following ON_START.
            if (appOpenAd != null && AppLovinSdk.getInstance(context).isInitialized()) {
                if (appOpenAd.isReady()) {
                    appOpenAd.showAd()
                } else {
                    appOpenAd.loadAd()
                }
            }
        }
    }


    /**
     * get() throws a NullPointerException if attachBaseContext has not run yet or the weak
     * reference has been cleared.
     */
    companion object {
        @JvmField
        var _context: WeakReference<Context>? = null

        /** Returns the application's base context */
        val context: Context?
            get() = _context?.get()

        /** Returns the running application */
        @JvmStatic
        fun get(): OpenMangaApplication = context!!.applicationContext as OpenMangaApplication

    }
}
