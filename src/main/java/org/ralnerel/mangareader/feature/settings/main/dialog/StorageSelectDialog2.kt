/*
 * Builds a dialog that lists writable directories named "saved" on each storage volume, plus a
 * user-set directory. It checks the row that matches the current directory and hands the chosen
 * `File` to a listener before dismissing. `VolumesAdapter` scans the volumes when it is
 * constructed, and `Builder`'s init then resolves the current directory from the "mangadir"
 * preference or an app default. Both steps block the calling thread while the file I/O runs on the
 * IO dispatcher. `create()` wraps the built `AlertDialog`, and `dismiss` and `cancel` are passed
 * through to it.
 */
package org.ralnerel.mangareader.feature.settings.main.dialog

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.runInterruptible

import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.preference.CheckableImageView

class StorageSelectDialog2(val delegate: AlertDialog) : DialogInterface by delegate {

	fun interface OnStorageSelectListener {
		fun onStorageSelected(file: File)
	}

	class Builder(context: Context, listener: OnStorageSelectListener) {
		val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
		/**
		 * Properties and `init` run in declaration order, so `volumes` is already loaded and
		 * `DIR_NAME` already set when `init` reads them.
		 */
		val adapter = VolumesAdapter(context)
		val delegate = MaterialAlertDialogBuilder(context)

		val DIR_NAME = "saved"

		fun create(): StorageSelectDialog2 {
			return StorageSelectDialog2(delegate.create())
		}

		init {
			if (!adapter.isEmpty) {
				// `runBlocking` waits on the calling thread until the IO-dispatcher lookup
				// returns.
				val currentDir = runBlocking {
					runInterruptible(Dispatchers.IO) {
						// The preference is used only if the directory exists and is writable;
						// otherwise the app's default directory is tried.
						var dir = prefs.getString("mangadir", null)?.let(::File)?.takeIf { it.exists() }
						if (dir != null && !dir.isWriteable()) {
							dir = null
						}
						if (dir != null) {
							return@runInterruptible dir
						}
						// Tries the external app directory first; if that is null, it falls back
						// to `filesDir/saved` and creates it. If creation fails, the result is
						// null.
						try {
							dir = context.getExternalFilesDir(DIR_NAME)
							if (dir == null) {
								dir = File(context.filesDir, DIR_NAME)
								
								if (!dir.exists() && !dir.mkdirs()) {
									dir = null
								}
							}
						} catch (_: NullPointerException) {
							dir = null
						}
						return@runInterruptible dir?.takeIf { it.isWriteable() }
					}
				}
				// Paths are compared in canonical form so that different spellings of one
				// directory match. A null `currentDir` or no match gives -1, and no row is
				// checked.
				val curPos = adapter.volumes.indexOfFirst { it.first.canonicalPath == currentDir?.canonicalPath }
				adapter.selectedItemPosition = curPos
				delegate.setAdapter(adapter, DialogInterface.OnClickListener { dialog, which ->
					val file = adapter.volumes[which].first
					listener.onStorageSelected(file)
					dialog.dismiss()
				})
			} else {
				// With no usable volumes, a message is shown instead of the list.
				delegate.setMessage(R.string.no_available_volumes)
			}
		}

		companion object {

			/**
			 * Any exception from `canWrite` counts as not writable.
			 */
			private fun File.isWriteable() = runCatching { canWrite() }.getOrDefault(false)
		}
	}

	class VolumesAdapter(
		val context: Context
	) : BaseAdapter() {

		/**
		 * -1 means no row is checked.
		 */
		var selectedItemPosition = -1

		val DIR_NAME = "saved"
		val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
		/**
		 * Computed once and never changed, which is why positions can serve as stable ids.
		 */
		val volumes: List<Pair<File, String>> = runBlocking { getAvailableVolumes() }

		override fun getCount(): Int = volumes.size

		override fun getItem(position: Int): Any = volumes[position]

		override fun getItemId(position: Int): Long = position.toLong()

		override fun hasStableIds(): Boolean = true

		override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
			val view = convertView ?: LayoutInflater.from(parent.context)
				.inflate(R.layout.item_storage, parent, false)
			val (file, name) = volumes[position]
			view.findViewById<CheckableImageView>(R.id.imageView_checked).isChecked = position == selectedItemPosition
			view.findViewById<TextView>(R.id.textView_title).text = name
			view.findViewById<TextView>(R.id.textView_summary).text = file.path
			return view
		}

		private suspend fun getAvailableVolumes(): List<Pair<File, String>> {
			val dirs = runInterruptible(Dispatchers.IO) {
				// Insertion order keeps internal storage first, then external volumes, then the
				// user directory; entries with the same path collapse to one.
				val result = LinkedHashSet<File>()
				// internal files
				result += File(context.filesDir, DIR_NAME)
				// external files
				context.getExternalFilesDirs(DIR_NAME).filterNotNullTo(result)

				// Drops app directories that neither exist nor can be created. The user directory
				// is added only afterwards, and only if it already exists.
				result.retainAll { it.exists() || it.mkdirs() }

				// user defined dir
				val userDir = prefs.getString("mangadir", null)?.let {
					File(it).takeIf { x -> x.exists() }
				}
				userDir?.let { result += it }
				result.filter { runCatching { it.canWrite() }.getOrDefault(false) }
			}
			return dirs.map { file ->
				val name = runCatching {
					val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
					// `getStorageVolume(File)` needs API 24. Below that level, naming falls back
					// to the emulated and removable checks.
					val volume = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						storageManager.getStorageVolume(file)
					} else {
						null
					}
					// Any exception, or a null from every check, labels the row as external
					// storage.
					volume?.getDescription(context)
						?: when {
							Environment.isExternalStorageEmulated(file) -> context.getString(
								R.string.internal_storage
							)

							Environment.isExternalStorageRemovable(file) -> context.getString(
								R.string.sdcard
							)

							else -> null
						}
				}.getOrNull() ?: context.getString(R.string.external_storage)
				file to name
			}
		}
	}
}
