/*
 * Base screen for a feedback form that collects a message, checked reasons and up to four photos,
 * and enables submit only when the message is long enough. Photos come from the camera (request
 * 1001) or a content picker (request 1002). onActivityResult hands each URI to AddPhotoCoroutine,
 * which copies the image and appends its path to photoPaths, the same list PhotoAdapter renders.
 * Message text, reason checks, photo paths, list layout states and the pending camera URI are
 * written in onSaveInstanceState and read back in onRestoreInstanceState, and the layout states
 * are applied later in onResume. Subclasses supply setupLists and the permission-denied response.
 */
package app.ui.dispatch

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base2.BaseAppActivity
import app.fileutil.FileUtil
import app.fileutil.LanguageUtil
import app.scan.ScanHelpers
import events.EventLogger
import feedback.PhotoAdapter
import feedback.ReasonItem
import feedback.TypeAdapter
import logging.printStackTraceSafely
import permission.PermissionCallback
import com.google.android.flexbox.FlexboxLayoutManager
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.feedback.FeedbackActivity
import zalrorio.scan.pdf.scanner.free.feedback.FeedbackListAdapter
import java.io.File
import java.io.IOException

/**
 * openCamera casts this to FeedbackActivity to read providerAuthority; on any other subclass the
 * cast throws, the outer catch prints it, and no camera opens.
 */
abstract class BaseFeedbackActivity : BaseAppActivity(), PhotoAdapter.PhotoActionListener {
    companion object {
        const val NONE = 0
    }

    var titleView: TextView? = null
    var contentInput: EditText? = null
    var submitView: TextView? = null
    var hintView: TextView? = null

    var typesList: RecyclerView? = null
    var photoList: RecyclerView? = null

    var feedbackListAdapter: FeedbackListAdapter? = null
    var typeAdapter: TypeAdapter? = null
    var photoAdapter: PhotoAdapter? = null
    var imageView: ImageView? = null

    /**
     * Held in fields because restore happens before onResume, which is where they are applied to
     * the layout managers.
     */
    var typesListState: Parcelable? = null
    var photoListState: Parcelable? = null

    /**
     * Destination of the last camera capture; it is kept across recreation because the activity
     * can be destroyed while the camera app is in front.
     */
    var cameraUri: Uri? = null

    /**
     * Temp capture files from openCamera, deleted in onDestroy only when the activity is
     * finishing.
     */
    private val cameraFiles = ArrayList<File>()

    val pool = ScanHelpers(4)

    val reasons = ArrayList<ReasonItem>()
    val checkedReasons = ArrayList<String>()

    /**
     * Absolute paths of attached photos, passed by reference to PhotoAdapter; the four-photo cap
     * is enforced by canAddMore and by the guard in onAddPhotoClicked.
     */
    val photoPaths = ArrayList<String>()

    override fun getLayoutId(): Int = R.layout.activity_feedback

    final override fun initViews() {}

    override fun initData() {
        findViewById<TextView>(R.id.tv_back)
        submitView = findViewById<TextView>(R.id.tv_submit)
        contentInput = findViewById<EditText>(R.id.edt_input_feedback)
        hintView = findViewById<TextView>(R.id.tv_hint)
        typesList = findViewById<RecyclerView>(R.id.list_type)
        photoList = findViewById<RecyclerView>(R.id.list_image)
        titleView = findViewById<TextView>(R.id.tv_title)
        imageView = findViewById<ImageView>(R.id.iv_top_depth)

        val typeLayoutManager = FlexboxLayoutManager(this)
        typeLayoutManager.flexDirection = 0
        typesList?.setLayoutManager(typeLayoutManager)
        // setupLists runs after the type list has its Flexbox layout manager and before the photo
        // list is configured.
        setupLists()

        photoList?.setVisibility(View.VISIBLE)
        photoList?.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false))
        // The adapter gets photoPaths itself, so the strip updates by mutating that list and then
        // calling notifyDataSetChanged.
        photoAdapter = PhotoAdapter(this.photoPaths, this)
        photoList?.setAdapter(photoAdapter)

        findViewById<View>(R.id.iv_back).setOnClickListener(DialogActionListener(this, 0))

        // The 6 in the hint matches minLength in updateSubmitState.
        this.contentInput?.setHint(getString(R.string.an_msg_content_length_hint, 6.toString()))

        contentInput?.setOnTouchListener(ContentTouchListener())

        contentInput?.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    updateSubmitState()
                }
            },
        )

        // Initial check, so an empty message starts with submit disabled.
        updateSubmitState()
    }

    @SuppressLint("NotifyDataSetChanged")
    final override fun onPhotoRemoved(position: Int) {
        // position must be a valid index into photoPaths, or removeAt throws.
        photoPaths.removeAt(position)
        photoList?.getAdapter()?.notifyDataSetChanged()
        updateSubmitState()
    }

    open fun getScanHelpers(): ScanHelpers = pool

    /**
     * Example: three photos give canAddMore true and four give false. The message "  hello " trims
     * to five characters, below six, so submit shows at half opacity and is disabled, while
     * "hello!" enables it. Without submitView, only the photo flag is updated.
     */
    fun updateSubmitState() {
        this.photoAdapter?.canAddMore = (this.photoPaths.size < 4)
        if (submitView == null) return
        val minLength = 6
        val content = (this.contentInput?.getText() ?: "").toString().trim()
        val enabled = content.length >= minLength
        submitView!!.visibility = View.VISIBLE
        // Keep text visible, but show button as disabled via alpha/isEnabled
        submitView!!.alpha = if (enabled) 1.0f else 0.5f
        submitView!!.isEnabled = enabled
    }

    fun openCamera(activity: FragmentActivity) {
        var photoFile: File? = null
        var uri: Uri? = null
        try {
            val isNougatPlus = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                try {
                    // The temp file goes into the private files dir and is recorded in cameraFiles
                    // at once, so a cancelled capture is still deleted when the activity finishes.
                    photoFile = File.createTempFile("IMG", ".jpg", activity.getFilesDir())
                    photoFile?.let { cameraFiles.add(it) }
                    // From Android 7 on, cameraUri holds a FileProvider content URI; below that it
                    // holds a file URI. EXTRA_OUTPUT always receives the FileProvider URI.
                    uri =
                        if (isNougatPlus) {
                            FileProvider.getUriForFile(activity, (this as FeedbackActivity).providerAuthority, photoFile!!)
                        } else {
                            Uri.fromFile(photoFile)
                        }
                } catch (e: IOException) {
                    // ignore
                }

                // photoFile stays null when createTempFile throws IOException, and then no intent
                // is launched.
                if (photoFile != null) {
                    intent.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(activity, (this as FeedbackActivity).providerAuthority, photoFile),
                    )
                    try {
                        activity.startActivityForResult(intent, 1001)
                    } catch (e: ActivityNotFoundException) {
                        printStackTraceSafely(e)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This is assigned after the try, so failed setup leaves cameraUri null and a later 1001
        // result adds nothing.
        cameraUri = uri
    }

    final override fun attachBaseContext(newBase: Context) {
        // The incoming context passes through LanguageUtil.applyLanguage before the framework
        // attaches it; the activity itself is passed through afterwards.
        super.attachBaseContext(LanguageUtil.applyLanguage(newBase))
        LanguageUtil.applyLanguage(this)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        // Non-OK results return here without reaching super.onActivityResult.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == 1001) {
            // The camera photo is read from cameraUri, the remembered EXTRA_OUTPUT location, and
            // data is ignored.
            cameraUri?.let { uri ->
                lifecycleScope.launch {
                    AddPhotoCoroutine(this@BaseFeedbackActivity, uri).invoke()
                }
            }
        } else if (requestCode == 1002 && data != null) {
            try {
                data.data?.let { uri ->
                    lifecycleScope.launch {
                        AddPhotoCoroutine(this@BaseFeedbackActivity, uri).invoke()
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Files are kept after a configuration change, because the restored photoPaths still point
        // into feedback_photos.
        if (isFinishing()) try {
            cameraFiles.forEach { it.delete() }
            File(filesDir, "feedback_photos").let {
                if (it.exists()) {
                    // feedback_photos is the directory CopyUriCoroutine copies every attached
                    // image into.
                    FileUtil.deleteRecursively(it)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        // Simple content
        try {
            val content = savedInstanceState.getString("extra_feedback_content")
            if (content != null && content.length > 0) {
                contentInput?.setText(content)
            }
            typesListState = savedInstanceState.getParcelable("extra_feedback_type")
            photoListState = savedInstanceState.getParcelable("extra_feedback_image")

            val restoredPhotos: ArrayList<String>? = savedInstanceState.getStringArrayList("extra_feedback_photo_list")
            // The restored paths replace the current list. A failure in this block returns before
            // the reason checks and cameraUri are restored.
            if (restoredPhotos != null) {
                try {
                    photoPaths.clear()
                    photoPaths.addAll(restoredPhotos)
                    photoAdapter?.notifyDataSetChanged()
                    updateSubmitState()
                } catch (e: Exception) {
                    printStackTraceSafely(e)
                    return
                }
            }
        } catch (e: Exception) {
            printStackTraceSafely(e)
            return
        }

        // Reasons checked
        try {
            val restoredReasonSet = savedInstanceState.getStringArrayList("extra_feedback_reason_list")
            if (restoredReasonSet != null) {
                for (item in reasons) {
                    // A reason is checked exactly when its label is among the saved labels, so the
                    // label identifies it across recreation.
                    item.checked = restoredReasonSet.contains(item.label)
                    feedbackListAdapter?.notifyDataSetChanged()
                    typeAdapter?.notifyDataSetChanged()
                }
            }
            val uriStr = savedInstanceState.getString("extra_feedback_camera")
            if (uriStr != null) {
                // The string written on save is turned back into a Uri, so a capture in progress
                // can still be collected under 1001.
                cameraUri = uriStr.toUri()
            }
        } catch (e: Exception) {
            printStackTraceSafely(e)
        }
    }

    /**
     * This runs after onRestoreInstanceState, so restored states are present; non-null states are
     * reapplied on every resume.
     */
    final override fun onResume() {
        super.onResume()

        if (typesListState != null) {
            this.typesList?.getLayoutManager()?.onRestoreInstanceState(typesListState)
        }
        if (photoListState != null) {
            this.photoList?.getLayoutManager()?.onRestoreInstanceState(photoListState)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        try {
            if (contentInput != null) {
                outState.putString("extra_feedback_content", contentInput!!.getText().toString())
            }

            // The captured states are also kept in the fields, so a later onResume without
            // recreation restores the same position.
            typesListState = this.typesList?.getLayoutManager()?.onSaveInstanceState()
            outState.putParcelable("extra_feedback_type", this.typesListState)

            photoListState = this.photoList?.getLayoutManager()?.onSaveInstanceState()
            outState.putParcelable("extra_feedback_image", photoListState)

            outState.putString("extra_feedback_camera", cameraUri.toString())
            outState.putStringArrayList("extra_feedback_photo_list", photoPaths)
        } catch (e: Exception) {
            printStackTraceSafely(e)
            return
        }

        try {
            // Cleared first, so repeated saves do not pile up duplicate labels.
            checkedReasons.clear()
            for (item in reasons) {
                if (item.checked) {
                    checkedReasons.add(item.label)
                }
            }
            outState.putStringArrayList("extra_feedback_reason_list", checkedReasons)
        } catch (e: Exception) {
            printStackTraceSafely(e)
        }
    }

    final override fun onAddPhotoClicked() {
        // Same limit as canAddMore: with four photos attached, no picker opens.
        if (photoPaths.size >= 4) return
        EventLogger.requestPermission(
            this,
            object : PermissionCallback {
                override fun onGranted() {
                    try {
                        val intent = Intent(Intent.ACTION_GET_CONTENT)
                        intent.setType("image/*")
                        // The chosen image returns to onActivityResult under 1002 as data.data.
                        startActivityForResult(intent, 1002)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onDenied() {
                    onPermissionDenied()
                }
            },
        )
    }

    abstract fun setupLists()

    /**
     * Called when EventLogger.requestPermission reports denial for the photo picker.
     */
    abstract fun onPermissionDenied()
}
