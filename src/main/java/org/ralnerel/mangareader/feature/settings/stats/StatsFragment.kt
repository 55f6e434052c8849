/*
 * Shows the reading-statistics screen: onCreateView binds the layout's views, then onViewCreated
 * loads the enable flag from default shared preferences, registers this fragment as the activity's
 * menu provider and observes the ViewModel's LiveData. The total duration is shown as hours,
 * minutes and seconds, while the record list feeds the adapter, the empty message and the chart.
 * The menu switch mirrors the flag and saves each change under "key_enable_statistics".
 */
package org.ralnerel.mangareader.feature.settings.stats

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.ComponentActivity
import androidx.core.content.edit
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.materialswitch.MaterialSwitch

import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.components.PieChartView
import org.ralnerel.mangareader.feature.settings.stats.adapter.StatsAdapter

import java.util.concurrent.TimeUnit

class StatsFragment : Fragment(), MenuProvider {

    private val viewModel by viewModels<StatsViewModel>()
    lateinit var recyclerView: RecyclerView
    lateinit var noState: TextView
    lateinit var sharedPreferences: SharedPreferences
    lateinit var totalDurationTv: TextView
    lateinit var barSegment: PieChartView
    private var enableStatistics = true
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_setting_stats, container, false).apply {
            // These lateinit views are assigned here and read by the observers in onViewCreated,
            // which runs after this returns.
            recyclerView = findViewById<RecyclerView>(R.id.rv_history)!!
            noState = findViewById<TextView>(R.id.message)!!
            totalDurationTv = findViewById<TextView>(R.id.total_duration)!!
            barSegment = findViewById<PieChartView>(R.id.bar_segment)!!
        }
    }


    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_preference, menu)
    }

    override fun onPrepareMenu(menu: Menu) {
        val switch = menu.findItem(R.id.action_switch_stats).actionView as MaterialSwitch
        switch.contentDescription = switch.context.getString(R.string.string_statistics)
        // The state is set before the new listener is attached, so syncing the switch does not
        // trigger a preference write through this listener.
        switch.isChecked = enableStatistics
        switch.setOnCheckedChangeListener { _, isChecked ->
            enableStatistics = isChecked
            sharedPreferences.edit {
                putBoolean("key_enable_statistics", enableStatistics)
                apply()
            }
        }
    }

    /**
     * Returns false because the switch handles its own toggling, so no item selection is consumed
     * here.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return false
    }

    override fun onMenuClosed(menu: Menu) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assigned before addMenuProvider below, so the switch listener never sees an
        // uninitialized sharedPreferences.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        enableStatistics = sharedPreferences.getBoolean("key_enable_statistics",true)
        activity?.title = getString(R.string.reading_statistics)
        (activity as? ComponentActivity)?.addMenuProvider(this, viewLifecycleOwner)
        val adapter = StatsAdapter()
        recyclerView.adapter = adapter
        viewModel.totalDuration.observe(viewLifecycleOwner) {
            // Example: 3,725,000 ms gives 3725 s, m = 62 and h = 1, shown as "1 h 2 min 5 s.".
            val ts = TimeUnit.MILLISECONDS.toSeconds(it)
            val m = ts / 60
            val h = m / 60
            totalDurationTv .text = "$h h ${m % 60} min ${ts % 60} s."
        }
        viewModel.statsLive.observe(viewLifecycleOwner) { value ->
            adapter.submitList(value)
            noState.isVisible = value.isEmpty()
            // percentage is a fraction of total reading time, so only entries above 5% get a chart
            // segment.
            barSegment.items = value.filter { it.percentage > 0.05f }.map { it.color }
        }
    }
}
