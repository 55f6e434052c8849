/*
 * Instantiates the given Fragment class by reflection and puts it into the container view, only
 * when there is no saved state.
 */
package org.ralnerel.mangareader.core.delegate

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import androidx.lifecycle.LifecycleObserver

import org.ralnerel.mangareader.R

class FragmentActivityDelegate(private val fragmentManager: FragmentManager) :
    ActivityDelegate<Fragment>, LifecycleObserver {

    override fun loadPage(
        savedInstanceState: Bundle?,
        fragment: Class<*>
    ) {
        // On restore the FragmentManager already re-creates the previous fragment, so adding one
        // here is skipped.
        if (savedInstanceState == null) {
            fragmentManager.commit {
                // The class needs a no-argument constructor and must be a Fragment.
                val newInstance = fragment.newInstance() as Fragment
                newInstance.arguments = Bundle()

                replace(R.id.container, newInstance, fragment.simpleName)
            }
        }
    }
}
