/*
 * Base activity that gives subclasses a fragment delegate, created on first use from
 * supportFragmentManager.
 */
package org.ralnerel.mangareader.core.activities

import org.ralnerel.mangareader.core.delegate.FragmentActivityDelegate

abstract class BaseActivity : BaseAppActivity() {
    protected val activityDelegate by lazy {
        FragmentActivityDelegate(supportFragmentManager)
    }
}
