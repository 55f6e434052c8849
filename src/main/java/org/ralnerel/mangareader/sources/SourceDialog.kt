/*
 * Dialog fragment for adding a manual source by domain, changing the domain of an existing source,
 * re-entering the domain for a known source URL, or adding a repository from an index.min.json
 * link. newInstance packs the mode into arguments and onAttach unpacks them. onCreateView binds
 * views and creates the ManualSourceApi, and onViewCreated wires every control. ManualSourceApi
 * reports back through the SourceCallback methods, which refresh the shared SourcesViewModel and
 * post a fragment result under source_dialog_request_code. Once the source URL is known,
 * setPreview shows it with the typed domain swapped in and highlighted.
 */
package org.ralnerel.mangareader.sources

import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.URLUtil
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.ralnerel.mangareader.R
import org.ralnerel.mangareader.core.network.NetworkUtils
import org.ralnerel.mangareader.core.network.CloudflareCallBackResponse
import org.ralnerel.mangareader.core.network.ExceptionResolver
import org.ralnerel.mangareader.feature.main.MainActivity
import org.ralnerel.mangareader.feature.manga.domain.MangaInfo
import org.ralnerel.mangareader.providers.staff.MangaProviderManager
import org.ralnerel.mangareader.providers.staff.ProviderSummary
import org.ralnerel.mangareader.providers.staff.Providers
import org.ralnerel.mangareader.sources.interactor.SourceCallback
import org.ralnerel.mangareader.sources.manual.ManualSourceApi
import org.ralnerel.mangareader.sources.manual.helper.getHostWithoutProtocolAndPath
import org.ralnerel.mangareader.sources.model.FromWich
import org.ralnerel.mangareader.sources.model.ManualSource
import org.ralnerel.mangareader.utils.LayoutUtils

class SourceDialog :
    DialogFragment(),
    CloudflareCallBackResponse,
    SourceCallback
{

    private lateinit var alertTv: TextView
    lateinit var urlEditText: EditText
    lateinit var postiveBtn: MaterialButton
    private lateinit var pasteIv: ImageView
    private lateinit var cancelBtn: MaterialButton
    private lateinit var toolbar: MaterialToolbar
    lateinit var previewTv: TextView
    // Set only when the arguments carry a data id that matches a known source. Its presence
    // selects rename mode.
    private var sourceData: ProviderSummary? = null
    private lateinit var api: ManualSourceApi

    // oldUrl comes from the arguments, or in rename mode from getRandomPath. oldDomain is its host
    // and is the text that setPreview replaces. setPreview draws nothing while oldUrl is null.
    private var oldId: String? = null
    private var oldUrl: String? = null
    private var oldDomain: String? = null
    private val viewModel: SourcesViewModel by activityViewModels()

    // Handed to ManualSourceApi together with this fragment as its callback.
    private val exceptionResolver: ExceptionResolver = ExceptionResolver(this)

    private var fromWich: FromWich = FromWich.MAIN

    // Does nothing unless the fragment is attached and its dialog is showing. After state is saved
    // a plain dismiss throws IllegalStateException, so the state-loss variant is used then.
    override fun dismiss() {
        if (isAdded) {
            val dialog = dialog
            if (dialog != null && dialog.isShowing) {
                if (!isStateSaved) {
                    super.dismiss()
                } else {
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // getInt falls back to -1 when the key is missing, and a missing bundle gives null. Either
        // way no lookup happens.
        val sourceDataId: Int? = arguments?.getInt("key_source_data_id", -1)
        if (sourceDataId != null && sourceDataId != -1) {
            sourceData = Providers().getById(sourceDataId)
        }
        oldUrl = arguments?.getString("key_source_old_url")
        oldId = arguments?.getString("key_source_old_id")
        val who = arguments?.getString("key_source_from_wich", null)
        // valueOf throws for a name outside FromWich. newInstance always stores an enum name here.
        if (who != null) fromWich = FromWich.valueOf(who)

        if (oldUrl != null) {
            // An oldUrl that URLUtil rejects leaves oldDomain null. setPreview then prepends the
            // domain to oldUrl instead of replacing text inside it.
            oldDomain = if (URLUtil.isValidUrl(oldUrl)) getHostWithoutProtocolAndPath(oldUrl) else null
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.source_add_dialog,container,false)

        alertTv = v.findViewById(R.id.alert_tv)
        urlEditText = v.findViewById(R.id.domain_tv)
        postiveBtn = v.findViewById(R.id.positive_btn)
        pasteIv = v.findViewById(R.id.paste_iv)
        cancelBtn = v.findViewById(R.id.cancel_btn)
        toolbar = v.findViewById(R.id.toolbar)
        previewTv = v.findViewById(R.id.preview_tv)

        api = ManualSourceApi(v.context, exceptionResolver, this)
        return v
    }


    override fun onDismiss(dialog: DialogInterface) {
        // Undoes the keep-screen-on flag added in onStart.
        this.dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onDismiss(dialog)
    }

    // Returns early when detached, because findProviders, the toast context and setFragmentResult
    // all need a live fragment. The created source reaches the listener as Gson JSON under
    // source_key_request_code.
    override fun onSourceCreate(source: ManualSource) {
        Log.e("SourcesActivity", "onSourceCreate isAdd[${isAdded}] activity[${activity == null}]")
        if (!isAdded)
            return

        viewModel.findProviders()
        dialog?.context?.let { showToast(it, R.string.added_successfuly, Toast.LENGTH_SHORT) }

        if (dialog != null && dialog!!.isShowing) dialog?.dismiss()
        val data = Gson().toJson(source)
        setFragmentResult("source_dialog_request_code", bundleOf("source_key_request_code" to data))
    }

    override fun onSourcesUpdated() {
        viewModel.findProviders()
        // Listeners tell this result apart from a creation by its key, which holds true instead of
        // JSON.
        setFragmentResult("source_dialog_request_code", bundleOf("source_on_update_key_request_code" to true))
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        if (window !== null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // Width is 90 % of the screen (for example, 1080 px gives 972 px), and height wraps
            // the content.
            val width = (resources.displayMetrics.widthPixels * 0.90).toInt()
            val height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.setLayout(width, height)

            val windowAttributes = window.attributes
            windowAttributes.gravity = Gravity.CENTER
            window.attributes = windowAttributes

            window.setBackgroundDrawableResource(R.drawable.dialog_bg)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // isForceAddUrl is taken from the oldUrl argument before the rename coroutine fills
        // oldUrl, so rename mode never counts as force-add.
        val isRename = sourceData != null
        val isForceAddUrl = oldUrl != null
        previewTv.isVisible = isForceAddUrl
        alertTv.isVisible = isRename || isForceAddUrl
        alertTv.setText(R.string.source_add_url_message_alert)
        Log.e("SourcesActivity", "isRename $isRename isForceAddUrl $isForceAddUrl")

        val openWebItem = toolbar.menu.findItem(R.id.openWeb)
        openWebItem?.setOnMenuItemClickListener { item ->
            SourcesActivity.openWeb(requireContext())
            return@setOnMenuItemClickListener true
        }

        val ctx = context
        if (isRename) {
            toolbar.setTitle(R.string.source_edit)
            // The field starts with the source's host only, since it takes a domain rather than a
            // full URL.
            urlEditText.text = Editable
                .Factory
                .getInstance()
                .newEditable(getHostWithoutProtocolAndPath(sourceData!!.domain));
            postiveBtn.text = ctx?.getString(R.string.save_edit)
            postiveBtn.setIconResource(R.drawable.editcons)
            // Loads a URL for this source through getRandomPath so the preview has a path to show.
            // oldUrl, oldDomain and the preview update when the call completes.
            viewModel.viewModelScope.launch {
                oldUrl = api.getRandomPath(context, sourceData!!.domain, sourceData!!.idStr)
                oldDomain = getHostWithoutProtocolAndPath(oldUrl)
                setPreview(oldDomain)
            }
        } else {
            // add
            toolbar.setTitle(R.string.source_add)
            urlEditText.text = null
            postiveBtn.text = ctx?.getString(R.string.positive_text)
            postiveBtn.setIconResource(R.drawable.add_manual_source)
        }

        if (isForceAddUrl) {
            // The field is prefilled only when a domain could be taken from oldUrl, but the
            // preview is drawn either way.
            if (!oldDomain.isNullOrEmpty()) urlEditText.text = Editable.Factory.getInstance().newEditable(oldDomain)
            setPreview(oldDomain)
        }

        urlEditText.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(rawUrl: Editable?) {
                // Every edit redraws the preview with the trimmed text. Outside rename and
                // force-add modes, setPreview returns at once.
                val url = rawUrl.toString().trim()
                setPreview( url)
            }
        })

        pasteIv.setOnClickListener {
            val clipboardManager: ClipboardManager =
                context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // an empty clipboard counts as nothing to paste
            val item: String =
                clipboardManager.primaryClip?.getItemAt(0)?.text?.toString()?.trim() ?: ""

            Log.e("SourceDialog", "item $item")
            // Links ending in .json or containing githubusercontent are pasted whole. Anything
            // else is cut to its host, and the raw text is used when no host comes back.
            if (item.isNotBlank()) {
                val url = if (item.endsWith(".json") || item.contains("githubusercontent")) item else getHostWithoutProtocolAndPath(item)
                urlEditText.text = Editable.Factory.getInstance().newEditable(url ?:item)
            } else {
                showToast(requireContext(), R.string.no_link_to_paste, Toast.LENGTH_SHORT)
            }
        }

        previewTv.setOnClickListener {
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("رابط", previewTv.text.toString().trim())
            clipboard.setPrimaryClip(clip)

            showToast(requireContext(), R.string.link_copied, Toast.LENGTH_SHORT)
        }
        previewTv.setOnLongClickListener {
            // A long press opens the preview text in whatever app handles ACTION_VIEW. The preview
            // only becomes visible once oldUrl is known.
            val webpage: Uri = Uri.parse(previewTv.text.toString().trim())
            val intent = Intent(Intent.ACTION_VIEW, webpage)
            startActivity(intent)
            true
        }

        postiveBtn.setOnClickListener {
            // Nothing is attempted without a connection, and the error shows on the field.
            val isConnected = NetworkUtils.checkConnection()
            if (!isConnected) {
                urlEditText.error = context?.getString(R.string.check_your_internet_connection)
                return@setOnClickListener
            }

            // The lowercased input picks the branch. A link ending in .json or containing
            // githubusercontent is treated as a repository, and anything else as a source domain.
            val likeGithubRepo = urlEditText.text.toString().trim().lowercase().let {
                it.endsWith(".json") || it.contains("githubusercontent")
            }
            if (likeGithubRepo) {
                val filteredUrl = Regex("\\s").replace(urlEditText.text.toString().trim(), "")
                if (filteredUrl.length == 0) {
                    showToast(requireContext(), Toast.LENGTH_SHORT, "أدخل الرابط")
                }
                else if (!URLUtil.isValidUrl(filteredUrl)) {
                    showToast(requireContext(), Toast.LENGTH_SHORT, "عنوان URL غير صالح")
                }
                else if (filteredUrl.contains("mangareader") && repoRegex.matches(filteredUrl) && filteredUrl.contains("raw.githubusercontent.com")) {
                    // The button stays unclickable until createRepo calls back. Setting hasCommit
                    // makes the next Providers.get or getAllUnsafe rebuild the source map before
                    // findProviders reads it.
                    postiveBtn.isClickable = false
                    viewModel.createRepo(filteredUrl) {
                        postiveBtn.isClickable = true
                        MangaProviderManager.hasCommit = true
                        viewModel.findProviders()
                        showToast(requireContext(), Toast.LENGTH_SHORT, "اعد تشغيل التطبيق لتطبيق التغييرات.")
                        dialog?.dismiss()
                    }
                } else {
                    showToast(requireContext(), Toast.LENGTH_SHORT, "الرابط غير معتمد، تأكد من اضافته بشكل صحيح")
                }
            } else {
                // Copies the mode fields into locals at click time for use inside the coroutine.
                val sourceData = this@SourceDialog.sourceData
                val oldUrl = this@SourceDialog.oldUrl
                val oldId = this@SourceDialog.oldId ?: ""
                val fromWich = fromWich

                val url = urlEditText.text.toString().trim().lowercase()
                if (url.isEmpty()) urlEditText.error =
                    context?.getString(R.string.domain_not_entered)
                else url
                    .fixUrl()
                    .let {
                        Log.e("sourceDialog", "url $it")

                        if (!URLUtil.isValidUrl(it)) {
                            urlEditText.error = context?.getString(R.string.domain_not_valid)
                        } else {
                            if (!URLUtil.isValidUrl("https://" + getHostWithoutProtocolAndPath(it)))
                                urlEditText.error =
                                    context?.getString(R.string.domain_not_valid_only_mime)
                            else {
                                // The progress dialog covers the network call. Dismissing it by
                                // any route cancels the job through the listener set below.
                                val progressDialog = ProgressDialog(context)
                                progressDialog.setMessage(getString(R.string.add_adding))
                                progressDialog.show()

                                val job = lifecycleScope.launch {
                                    try {
                                        val ctx = requireContext()
                                        // Exceptions from any of the three calls are reported as a
                                        // long toast.
                                        if (isRename)
                                            api.renameUrl(ctx, sourceData!!, it, oldUrl, this@SourceDialog)
                                        else if (isForceAddUrl)
                                            api.checkUrlAdd(ctx, oldUrl!!, it, oldId, fromWich, this@SourceDialog)
                                        else api.addUrl(ctx, it, this@SourceDialog)
                                    } catch (e: Exception) {
                                        withContext(Dispatchers.Main) {
                                            val context = context
                                            if (context != null) {
                                                showToast(
                                                    context,
                                                    Toast.LENGTH_LONG,
                                                    getString(R.string.failed_to, e.message)
                                                )
                                            }
                                        }
                                    }
                                    // Runs after success or after a caught exception, on the main
                                    // thread.
                                    withContext(Dispatchers.Main) {
                                        progressDialog.dismiss()
                                    }
                                }
                                progressDialog.setOnDismissListener {
                                    job.cancel()
                                }
                            }
                        }
                    }
            }
        }

        cancelBtn.setOnClickListener {
            if (dialog != null && dialog!!.isShowing) dialog?.dismiss()
        }

    }
    // Matches an https link ending in /index.min.json. The match is case-sensitive, and in the
    // repository branch the input is not lowercased before matching.
    private val repoRegex = """^https://.*/index\.min\.json$""".toRegex()
    override fun cfBackResponse(success: Boolean) {
        // unused
    }

    fun setPreview(domain: String?) {
        if (oldUrl == null) return
        val builder = SpannableStringBuilder()
        if (previewTv.visibility != View.VISIBLE) previewTv.isVisible = true
        val previewUrl = if (!this.oldDomain.isNullOrEmpty()) oldUrl!!.replace(this.oldDomain!!, domain ?: "")
        else ((domain ?: "") + oldUrl).fixUrl()
        val highlighted = domain ?: (this.oldDomain ?: "")
        // substringBefore returns the whole string when highlighted is absent, so start becomes
        // previewUrl.length.
        // Together with the clamp on end, the span is then empty rather than out of range.
        val start = minOf(previewUrl.substringBefore(highlighted).length, previewUrl.length)
        val end = minOf(start + (domain?.length ?: 0), previewUrl.length)
        val spannable = SpannableString(previewUrl)
        spannable.setSpan(ForegroundColorSpan(LayoutUtils.getThemeColor(requireContext(), R.attr.colorAccent)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(spannable)
        previewTv.setText(builder, TextView.BufferType.SPANNABLE)
    }

    companion object {
        fun String.fixUrl(): String =
            if (!this.startsWith("https://") && !this.startsWith("http://")) "https://$this" else this

        /**
         * The data id is stored only when non-null, so onAttach's -1 default marks its absence.
         * Null oldUrl and oldId are stored as null values, which getString returns as null.
         */
        fun newInstance(sourceDataId: Int?, oldUrl: String? = null, oldId: String? = null, wich: FromWich): SourceDialog {
            val dialog = SourceDialog()
            val bundle = bundleOf()
            sourceDataId?.let {bundle.putInt("key_source_data_id", sourceDataId) }
            bundle.putString("key_source_old_url", oldUrl)
            bundle.putString("key_source_old_id", oldId)
            bundle.putString("key_source_from_wich", wich.name)

            dialog.arguments = bundle
            return dialog
        }

    fun forceSourceDialog(url: String, oldId: String, wich: FromWich, fragmentManager: FragmentManager) {
        // Posts to the main thread. Any exception from building or showing the dialog is caught
        // and ignored.
        MainActivity.runOnMainThread {
            try {
                val dialog = newInstance(null, url, oldId, wich)
                dialog.show(fragmentManager, null)
            } catch (e: Exception) {}
        }
    }

    fun forceSourceDialog(info: MangaInfo, wich: FromWich, fragmentManager: FragmentManager) {
        val path = info.path.takeIf { !it.isNullOrEmpty() } ?: ""
        forceSourceDialog(path, info.provider, wich, fragmentManager)
    }

    /**
     * Both toast helpers post to the main thread, so code running on other dispatchers can call
     * them.
     */
    fun showToast(context: Context, resId: Int, duration: Int) {
        MainActivity.runOnMainThread {
            Toast.makeText(
                context,
                resId,
                duration
            ).show()
        }
    }

    fun showToast(context: Context, duration: Int, msg: String) {
        MainActivity.runOnMainThread {
            Toast.makeText(
                context,
                msg,
                duration
            ).show()
        }
    }
    }
}
