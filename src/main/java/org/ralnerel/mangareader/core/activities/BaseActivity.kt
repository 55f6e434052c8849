package org.ralnerel.mangareader.core.activities

abstract class BaseActivity : BaseAppActivity() {
    /**
     * Built on first access, not when the activity is constructed.
     */
    private val activityDelegate by lazy {
        ActivityDelegate(this)
    }
}
