/*
 * Keeps two periodic background jobs, chapter sync and suggestions, scheduled to match two boolean
 * entries in the default shared preferences. init registers this object as a change listener, then
 * reconciles both jobs once in a coroutine on the process lifecycle scope. Each later preference
 * change reconciles both jobs again.
 */
package org.ralnerel.mangareader.feature.newchapter.work

import android.content.Context
import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import android.preference.PreferenceManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.ralnerel.mangareader.OpenMangaApplication
import org.ralnerel.mangareader.feature.newchapter.SuggestionsWorker
import org.ralnerel.mangareader.feature.sync.chapter.worker.SyncChapterWorker

class WorkScheduleManager(
    val context: OpenMangaApplication
) : OnSharedPreferenceChangeListener{

    // Schedules or unschedules the worker only when its current state differs from the wanted one
    private suspend fun updateWorkerImpl(worker:PeriodicWorkScheduler, enabled:Boolean){
        if (worker.isScheduled(context) !=  enabled){
            if (enabled) worker.schedule(context)
            else worker.unschedule(context)

        }
    }

    fun init()
    {
        // Later changes of "chupd" or "hide_suggestions" reschedule through
        // onSharedPreferenceChanged. The preferences hold the listener weakly, so the caller keeps
        // this instance.
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this)
        // Runs on Dispatchers.Default in the process-wide scope, so the schedule checks stay off
        // the main thread and do not depend on any screen.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Default) {
            val worker = SyncChapterWorker
            val preference = context.getSharedPreferences(
                PreferenceManager.getDefaultSharedPreferencesName(context),
                Context.MODE_PRIVATE
            )
            // An unset key reads as true, so chapter sync is scheduled unless the user turned it
            // off.
            val enabled = preference.getBoolean("chupd",true)
            updateWorkerImpl(worker, enabled)

            val suggestionsWorker = SuggestionsWorker
            // Opens the same default preferences file as above; the suggestions job is scheduled
            // while "hide_suggestions" is true or unset.
            val suggestionsPreference = context.getSharedPreferences(
                PreferenceManager.getDefaultSharedPreferencesName(context),
                Context.MODE_PRIVATE
            )
            val suggestionsEnabled = suggestionsPreference.getBoolean("hide_suggestions", true)
            updateWorkerImpl(suggestionsWorker, suggestionsEnabled)
        }
    }
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {

        Log.e("workSchedule", "key $key")
        if (sharedPreferences == null) return
        // Both flags are read on every key change, not only for these two keys, so any edit
        // reconciles both jobs; updateWorkerImpl leaves a job alone when its state already
        // matches.
        val enabled = sharedPreferences.getBoolean("chupd",true)
        // Each job gets its own coroutine, so the two updates are not ordered against each other.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Default) {
            updateWorkerImpl(SyncChapterWorker, enabled)
        }


        val suggestionsEnabled = sharedPreferences.getBoolean("hide_suggestions", true)
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Default) {
            updateWorkerImpl(SuggestionsWorker, suggestionsEnabled)
        }
    }
}
