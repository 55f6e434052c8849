/*
 * Reports slider page changes to the reader menu callback, cutting drag noise down to one call.
 * Both callbacks register in the constructor and share two flags. A drag reports once, on release,
 * and only if the value moved. A user change made without a drag is reported at once. Changes made
 * in code are never reported.
 */
package org.ralnerel.mangareader.feature.read.custom

import com.google.android.material.slider.Slider

class ReaderSlider(
    slider: Slider,
    private val listener: ReaderMenu.Callback
) : Slider.OnSliderTouchListener, Slider.OnChangeListener {

    private var isTracking = false
    /**
     * Set when the value moves during a drag, so a touch that leaves the value unchanged reports
     * nothing.
     */
    private var isChanged = false

    init {
        slider.addOnChangeListener(this)
        slider.addOnSliderTouchListener(this)
    }

    override fun onStartTrackingTouch(slider: Slider) {
        isTracking = true
    }

    override fun onStopTrackingTouch(slider: Slider) {
        isTracking = false
        if (isChanged) {
            listener.onPageChanged(slider.value.toInt())
            isChanged = false
        }
    }

    override fun onValueChange(slider: Slider, value: Float, fromUser: Boolean) {
        if (fromUser) {
            if (isTracking) {
                isChanged = true
            } else {
                listener.onPageChanged(value.toInt())
            }
        }
    }
}
