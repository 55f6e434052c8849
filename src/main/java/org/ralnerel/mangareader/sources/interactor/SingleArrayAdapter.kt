/*
 * Single-choice list adapter that keeps one selected index and draws a checked text row for each
 * string. Tapping a drop-down row stores its position in selectPos and calls notifyDataSetChanged,
 * so the check moves to that row; the main view only reflects selectPos.
 */
package org.ralnerel.mangareader.sources.interactor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckedTextView

class SingleArrayAdapter(
    context: Context,
    val items: Array<String>
) :
    ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice, items) {
    val resource = android.R.layout.select_dialog_singlechoice
    /**
     * -1 leaves every row unchecked until a drop-down row is tapped.
     */
    var selectPos = -1
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        var v: View? = convertView
        // Reuses a recycled row when one is given and inflates the single-choice layout otherwise.
        if (v == null) {
            val vi = LayoutInflater.from(context)
            v = vi.inflate(resource, parent, false)
        }
        val text = v!!.findViewById<CheckedTextView>(android.R.id.text1)!!
        text.text = items[position]
        text.isChecked = position == selectPos
        v.setOnClickListener {
            selectPos = position
            notifyDataSetChanged()
        }
        return v
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Use super class to create the View
        val v = super.getView(position, convertView, parent)
        val tv = v.findViewById<CheckedTextView>(android.R.id.text1)
        tv.isChecked = position == selectPos

        tv.text = items[position]

        return v
    }
}
