/*
 * A single-screen folder browser. onCreate parses the extension filter, restores the last folder
 * from saved state, asks for storage read permission if it is missing, and lists the folder. The
 * permission result lists it again. open() is the only method that changes current, the toolbar
 * and the adapter contents. Tapping a folder opens it, tapping a file ends the activity with its
 * path, and Back climbs folders until the external storage root.
 */
package org.ralnerel.mangareader.feature.fileselect

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import java.io.File
import java.util.Locale
import org.ralnerel.mangareader.R

/**
 * A plain file browser for the devices without the system document picker. It lists folders and
 * the files whose extension is in the "filter" extra ("cbz;zip"), and returns the chosen file as
 * the "file" extra (its absolute path).
 */
class FileSelectActivity : AppCompatActivity() {

    private lateinit var toolbar: MaterialToolbar
    private lateinit var textViewHolder: TextView
    private val adapter = FilesAdapter()
    private var extensions: List<String> = emptyList()
    /**
     * Starts at the external storage root unless saved state names another folder.
     */
    private var current: File = Environment.getExternalStorageDirectory()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_select)
        toolbar = findViewById<MaterialToolbar>(R.id.toolbar)!!
        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.setNavigationOnClickListener { finish() }
        textViewHolder = findViewById<TextView>(R.id.textView_holder)!!
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // For example, " cbz; ZIP;;" gives [cbz, zip]. A missing or blank filter leaves the list
        // empty, which matches every file.
        extensions = intent.getStringExtra("filter")
            ?.split(';')
            ?.map { it.trim().lowercase(Locale.ROOT) }
            ?.filter { it.isNotEmpty() }
            ?: emptyList()
        // Restored before the first open, so recreation keeps the folder.
        savedInstanceState?.getString(KEY_DIR)?.let { current = File(it) }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            // The folder is still listed right away. Without permission listFiles can return null,
            // which shows an empty list until the result callback opens the folder again.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_PERMISSION)
        }
        open(current)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Reopens whether or not permission was granted; after a denial, only what is readable is
        // listed.
        if (requestCode == REQUEST_PERMISSION) open(current)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_DIR, current.path)
    }

    private fun open(dir: File) {
        current = dir
        toolbar.title = dir.name.ifEmpty { dir.path }
        toolbar.subtitle = dir.path
        // Hidden entries and non-matching files are left out. Folders come first, then names
        // compared without case, so [b.cbz, A/, a.zip] becomes [A/, a.zip, b.cbz]. A folder whose
        // listing fails gives an empty list.
        val files = dir.listFiles()
            ?.filter { !it.isHidden && (it.isDirectory || matches(it)) }
            ?.sortedWith(compareBy<File>({ !it.isDirectory }, { it.name.lowercase(Locale.ROOT) }))
            ?: emptyList()
        val parent = dir.parentFile
        // A missing parent (at the file system root) or an unreadable one shows no ".." row.
        adapter.parent = if (parent != null && parent.canRead()) parent else null
        adapter.files = files
        // Both the file list and the optional parent row can change, shifting every position, so
        // the whole data set is refreshed.
        adapter.notifyDataSetChanged()
        textViewHolder.isVisible = files.isEmpty()
    }

    /**
     * Compares the text after the last dot, lowercased, so "Vol.1.CBZ" matches "cbz". A name
     * without a dot has an empty extension and matches only when the filter is empty.
     */
    private fun matches(file: File): Boolean =
        extensions.isEmpty() || file.extension.lowercase(Locale.ROOT) in extensions

    /**
     * Folders open in place; a file sets RESULT_OK with its absolute path and closes the screen.
     */
    private fun select(file: File) {
        if (file.isDirectory) {
            open(file)
        } else {
            setResult(RESULT_OK, Intent().putExtra("file", file.absolutePath))
            finish()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val parent = current.parentFile
        // Back climbs one folder at a time until the external storage root or an unreadable
        // parent, then leaves the activity.
        if (parent != null && parent.canRead() && current != Environment.getExternalStorageDirectory()) {
            open(parent)
        } else {
            super.onBackPressed()
        }
    }

    private inner class FilesAdapter : RecyclerView.Adapter<FileHolder>() {
        var parent: File? = null
        var files: List<File> = emptyList()

        /**
         * 1 while the ".." row is shown, so a file's list index is position minus offset.
         */
        private val offset get() = if (parent != null) 1 else 0

        override fun getItemCount(): Int = files.size + offset

        override fun onCreateViewHolder(parentView: ViewGroup, viewType: Int): FileHolder =
            FileHolder(LayoutInflater.from(parentView.context).inflate(R.layout.item_file, parentView, false))

        override fun onBindViewHolder(holder: FileHolder, position: Int) {
            val up = parent
            // Position 0 is the parent when one is shown. With a parent, position 3 shows
            // files[2].
            val file = if (up != null && position == 0) up else files[position - offset]
            holder.textView.text = if (up != null && position == 0) ".." else file.name
            holder.imageView.setImageResource(if (file.isDirectory) R.drawable.ic_folder else R.drawable.ic_file)
            // The listener captures this row's File, so each rebind of a recycled view sets a
            // fresh one.
            holder.itemView.setOnClickListener { select(file) }
        }
    }

    private class FileHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById<ImageView>(R.id.imageView_icon)!!
        val textView: TextView = itemView.findViewById<TextView>(R.id.textView_name)!!
    }

    companion object {
        private const val KEY_DIR = "dir"
        private const val REQUEST_PERMISSION = 5
    }
}
