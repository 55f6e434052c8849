/*
 * Shows a list of files, one row per file, in the `item_backup_file_premium_feature` layout. Each
 * row's label is a readable date when the part of the name before the last dot parses as a `Long`,
 * and the raw name otherwise. Taps on the label, the icon or the row container are forwarded as
 * item clicks of the parent `AdapterView`, so one item-click listener on the list handles them
 * all.
 */
package org.ralnerel.mangareader.feature.settings.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import java.io.File

import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.utils.AppHelper

class FileArrayAdapter(
	context: Context,
	resource: Int,
	objects: List<File>,
) : ArrayAdapter<File>(context, resource, objects) {

	override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
		// Reuses a recycled row when one is given; otherwise it inflates a new row without
		// attaching it, because the list attaches rows itself.
		val view = convertView ?: LayoutInflater.from(parent.context)
			.inflate(R.layout.item_backup_file_premium_feature, parent, false)
		val textView = view.findViewById<TextView>(R.id.label)
		val imageView = view.findViewById<ImageView>(R.id.imageView_icon)
		val constraintLayout = view.findViewById<ConstraintLayout>(R.id.constraintLayout)
		// A null item returns the row unchanged, so a recycled row keeps whatever text it last
		// showed.
		val item = getItem(position) ?: return view
		val name = item.name
		// For example, "backup.zip" gives the prefix "backup", which fails to parse, so the raw
		// name is shown; a name with no dot is shown as is.
		val dotIndex = name.lastIndexOf('.')
		// file names are timestamps; show them as a readable date when possible
		textView.text = if (dotIndex == -1) {
			name
		} else {
			try {
				AppHelper.getReadableDateTime(name.substring(0, dotIndex).toLong())
			} catch (e: NumberFormatException) {
				name
			}
		}
		// The row's views are clickable, so a tap on them is handed on as the list's item click.
		val listener = View.OnClickListener { (parent as? AdapterView<*>)?.performItemClick(view, position, getItemId(position)) }
		textView.setOnClickListener(listener)
		imageView.setOnClickListener(listener)
		constraintLayout.setOnClickListener(listener)
		return view
	}

}
