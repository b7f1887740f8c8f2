/*
 * Runs a photo-grid picker whose content depends on storage permission. It requests access, loads
 * albums through PickPictureRepository and fills PhotoGridAdapter with the chosen album's photos.
 * Subclasses supply the AlbumOptions and the required views. Permission state is cached in
 * permissionState and checked again after the runtime request (code 1002), after the settings
 * screen (code 1003) and on resume; a nonzero state leads to refreshPermissionState, which loads
 * the first album and drops both permission dialogs. Drag selection goes through a TouchHelper
 * attached to the grid, and ad visibility is saved and restored with the instance state.
 */
package zalrorio.scan.pdf.scanner.free.logic.pick

import albumlist.AlbumListDialog
import app.analytics.AnalyticsTracker
import app.base2.BaseAppActivity
import app.pack.MonotonicClock
import app.fileutil.PermissionUtil
import app.fileutil.PrefsManager
import app.dialog8.PermissionRefuseGalleryDialog
import app.dialog8.SettingGalleryDialog
import dragselect.TouchCallback
import dragselect.TouchHelper
import app.font.FontUtils
import app.album.AlbumItemDecoration
import app.album.AlbumOptions
import app.album.AlbumSelectionListener
import app.bridge2.ErrorLogger
import media.AlbumInfo
import pager.PageSelector
import app.context.FontTypefaceSpan
import app.compat.PermissionUtils
import app.compat.setClickListener as setClick
import app.compat.setDebouncedClickListener as setDebouncedClick
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.ad.AdController

abstract class PickPictureBaseActivity : BaseAppActivity(), PhotoGridAdapter.Listener,
    AlbumListDialog.Callbacks.AlbumChangeListener, PageSelector.Listener {

    companion object {
        const val DEFAULT_CODE = 0
    }

    lateinit var albumNameTV: TextView

    lateinit var permissionView: View

    //全部权限按钮
    lateinit var llAllPermission: View

    lateinit var photoRCV: RecyclerView

    //底部缩略图RC
    lateinit var bottomViewThumbRCV: RecyclerView

    //底部导入按钮
    lateinit var importTVBT: AppCompatTextView

    //选择所有
    lateinit var selectedBottomView: View
    lateinit var selectAllGroup: Group
    lateinit var selectAllView: View
    lateinit var selectAllIV: ImageView

    /**
     * Built in initData and attached to the grid as an item touch listener; onPageSelected uses it
     * to start drag selection at a position.
     */
    private var touchHelper: TouchHelper? = null

    var photoAdapter: PhotoGridAdapter? = null

    /** While a drag selects (true) or deselects (false) the pictures it passes. */
    var isSelectAll = false

    private var pageSelector: PageSelector? = null

    /**
     * Album currently shown; onAlbumChanged compares only its name, and refreshPermissionState
     * clears it so the same album is loaded again.
     */
    private var albumInfo: AlbumInfo? = null

    override fun onPageSelected(position: Int) {
        // Drag selection is skipped only when both single mode and tip-limit are set; single mode
        // alone still forwards the position.
        if (!createAdapterItems().isSingleMode || !createAdapterItems().isTipLimitSize) {
            touchHelper?.onSelected(position)
        }
    }

    abstract fun createAdapterItems(): AlbumOptions

    abstract fun initRequiredViews()

    override fun getLayoutId(): Int {
        return R.layout.activity_gallery
    }

    override fun initViews() {
        // initData hands photoAdapter to the grid, so it is null there unless this has already
        // run.
        photoAdapter = PhotoGridAdapter(this, createAdapterItems(), this)
    }

    override fun initData() {
        albumNameTV = findViewById<TextView>(R.id.ag_tv_album_name)

        val backTVBT = findViewById<ImageView>(R.id.item_gallery_group_back)

        //点击全选
        selectAllView = findViewById<View>(R.id.tv_select_all)
        selectAllIV = findViewById<ImageView>(R.id.iv_select_all)
        selectAllGroup = findViewById<Group>(R.id.gp_select_all)

        photoRCV = findViewById<RecyclerView>(R.id.item_gallery_group_rcv)

        bottomViewThumbRCV = findViewById<RecyclerView>(R.id.item_gallery_selected_rcv)
        llAllPermission = findViewById<View>(R.id.permission_cl)

        selectedBottomView = findViewById<View>(R.id.item_gallery_selected_cl)
        importTVBT = findViewById<AppCompatTextView>(R.id.tv_import)

        permissionView = findViewById<View>(R.id.layout_cl)
        val permissionTxt = findViewById<TextView>(R.id.ag_tv_permission_notice)

        try {
            val resourceStr = resources.getString(R.string.allow_access_to_your_photo_library_and_allow_access_to_album)

            // Both indexes are taken from the raw string, before the tags are removed.
            val firstBold = resourceStr.indexOf("<b>")
            val endBold = resourceStr.indexOf("</b>")

            val value = resourceStr.replace("<b>", "").replace("</b>", "")

            // Show the text between the <b> tags in bold
            val styled = SpannableString(value)
            val typefaceBold = FontUtils.getFont(R.font.lato_bold, this)!!
            // Removing the three-character "<b>" moves "</b>" back by 3. For "ab<b>cd</b>e",
            // firstBold=2 and endBold=7, the text becomes "abcde" and the span 2..4 covers "cd". A
            // missing tag gives -1, a missing font fails the !!, and both land in the catch.
            styled.setSpan(FontTypefaceSpan(typefaceBold, ""), firstBold, endBold - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            permissionTxt.text = styled
        } catch (e: Exception) {
            ErrorLogger.log("pcaftat", e)
        }
        permissionState = PermissionUtils.checkPermissionState(this)
        // State 0 requests access with code 1002 and hides ads. permissionRequested stops
        // onActivityResult from showing the settings dialog while this request is still open.
        if (permissionState != 0) {
            refreshPermissionState()
        } else {
            llAllPermission.visibility = View.GONE
            PermissionUtils.requestPermissions(this, 1002)
            AdController.getInstance(this).visible = false
            permissionRequested = true
        }

        //选择权限
        llAllPermission.setDebouncedClick(600L) {
            PermissionUtils.requestPermissions(this, 1002)
        }

        //1, 返回
        findViewById<View>(R.id.iv_back).setClick {
            finish()
        }

        // The empty listener makes the bottom bar clickable, so taps on it are consumed instead of
        // reaching the grid beneath.
        selectedBottomView.setOnClickListener { }

        albumNameTV.setDebouncedClick(600L) {
            AlbumListDialog().apply {
                albumChangeListener = this@PickPictureBaseActivity
            }.showNow(supportFragmentManager, "AlbumListDialog")
        }

        photoRCV.layoutManager = GridLayoutManager(this, 3)//表格布局
        photoRCV.addItemDecoration(AlbumItemDecoration(this))
        photoRCV.itemAnimator = null
        photoRCV.adapter = photoAdapter

        // AlbumSelectionListener feeds a TouchCallback in simple mode, which drives the
        // TouchHelper kept in touchHelper.
        AlbumSelectionListener(this).run {
            TouchCallback(this).apply {
                mode = TouchCallback.Mode.Simple
            }.also { callback ->
                TouchHelper().apply {
                    this.callback = callback
                    photoRCV.addOnItemTouchListener(this)
                }.also {
                    touchHelper = it
                }
            }
        }
    }

    override fun onAlbumChanged(album: AlbumInfo) {
        // Photos reload only when the album name changes. The adapter's list is replaced in place
        // and fully redrawn.
        if (albumInfo?.name != album.name) {
            AnalyticsTracker.logAction("import", "import_album_change")
            albumNameTV.text = album.name
            albumInfo = album
            photoAdapter?.let { adapter ->
                val photos = PickPictureRepository.getInstance().getAlbumPhotos(this, album.name)
                adapter.photos.clear()
                adapter.photos.addAll(photos)
                adapter.notifyDataSetChanged()
            }
        }
        // Select-all appears only for albums other than the All album, and only when neither
        // single mode nor tip-limit is on.
        if (album.name != getString(R.string.All_dialog) && !createAdapterItems().isSingleMode && !createAdapterItems().isTipLimitSize) {
            selectAllGroup.visibility = View.VISIBLE
        } else {
            selectAllGroup.visibility = View.GONE
        }
        // 更新全选 icon 状态
        photoAdapter?.let { u ->
            selectAllIV.isSelected = u.isAllSelected()
        }
    }


    /**
     * Checks the permission state every 500 ms with message 123 until it reaches 2. It then
     * relaunches this same activity class with CLEAR_TOP and NEW_TASK and stops polling.
     * PickPictureCallback starts it, and a 1003 result clears it.
     */
    val restartHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val ac = this@PickPictureBaseActivity

            if (PermissionUtils.checkPermissionState(ac) == 2) {
                val intent = Intent(ac, ac::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                ac.startActivity(intent)
            } else {
                this.sendEmptyMessageDelayed(123, 500)
            }
        }
    }

    private var storageRationaleDialog: PermissionRefuseGalleryDialog? = null
    private var permissionDialog: SettingGalleryDialog? = null
    private var permissionRequested = false

    /**
     * Albums load in a Main-dispatcher coroutine, so the code after launch runs before the first
     * album is shown. An empty album list changes nothing.
     */
    fun refreshPermissionState() {
        launch(Dispatchers.Main) {
            PickPictureRepository.getInstance().loadAlbums(this@PickPictureBaseActivity)
                .firstOrNull()?.let {
                    albumInfo = null
                    onAlbumChanged(it)
                }
        }
        // Only state 2 hides the all-permission button; any other state shows it.
        if (permissionState != 2) {
            llAllPermission.visibility = View.VISIBLE
        } else {
            llAllPermission.visibility = View.GONE
        }
        if (storageRationaleDialog != null && storageRationaleDialog!!.isShowing) {
            storageRationaleDialog?.dismiss()
        }
        // The references are cleared even when the dialog is not showing, so the next show builds
        // a fresh dialog.
        storageRationaleDialog = null
        if (permissionDialog != null && permissionDialog!!.isShowing) {
            permissionDialog?.dismiss()
        }
        permissionDialog = null
    }

    fun showPermissionDialog() {
        // Built once with request code 1003 and shown only when it is not already on screen.
        if (permissionDialog == null) {
            permissionDialog = SettingGalleryDialog(this, 1003, PickPictureCallback(this)).apply {
                this.setup()
            }
        }
        if (permissionDialog == null || !permissionDialog!!.isShowing) {
            permissionDialog?.show()
        }
    }

    /**
     * Last known state from PermissionUtils.checkPermissionState: 0 leads to a request or a
     * dialog, 2 hides the permission button.
     */
    private var permissionState = 0
    override protected fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (1003 == requestCode) {
            // Returning from settings stops the restart polling before the state is checked again.
            restartHandler.removeCallbacksAndMessages(null)
            AdController.getInstance(this).scheduleLoad(false)
            permissionState = PermissionUtils.checkPermissionState(this)
            if (permissionState != 0) {
                refreshPermissionState()
            } else {
                // Still 0 and no runtime request pending: the settings dialog opens again.
                if (!permissionRequested) {
                    showPermissionDialog()
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Cleared on every result, so a later 1003 result can show the settings dialog.
        permissionRequested = false
        if (1002 == requestCode && permissions.isNotEmpty()) {
            AdController.getInstance(this).scheduleLoad(true)
            // Check if storage permission is granted
            val isStorageGranted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // Android 14+: any granted result counts
                if (grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
                    true
                } else {
                    val prefs = PrefsManager.getInstance(this)
                    // keeps the stored times strictly increasing
                    var now = System.currentTimeMillis()
                    val last = MonotonicClock.lastTime
                    if (now > last) {
                        MonotonicClock.lastTime = now
                    } else {
                        // With now=1000 and last=1000, the stored value becomes 1001.
                        now = last + 1
                        MonotonicClock.lastTime = now
                    }
                    prefs.putLong("permission_storage", now)
                    false
                }
            } else {
                PermissionUtil.handlePermissionResult(this, permissions, grantResults)
            }
            if (isStorageGranted) {
                // Permission granted - proceed with refresh
                permissionState = PermissionUtils.checkPermissionState(this)
                refreshPermissionState()
            } else {
                // Permission denied - check if we should show rationale
                if (PermissionUtil.shouldShowRationale(this, PermissionUtil.storagePermissions)) {
                    if (storageRationaleDialog == null) {
                        storageRationaleDialog = PermissionRefuseGalleryDialog(this, 1002) {
                            PermissionUtils.requestPermissions(this, 1002)
                        }.apply {
                            this.setup()
                        }
                    }
                    if (storageRationaleDialog == null || !storageRationaleDialog!!.isShowing) {
                        storageRationaleDialog?.show()
                    }
                } else {
                    // Permission denied but we should show settings dialog
                    showPermissionDialog()
                }
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val adController = AdController.getInstance(this)
        // Ad visibility changes only when onSaveInstanceState stored it.
        if (savedInstanceState.containsKey(AdController.AD_STATE_KEY)) {
            adController.visible = savedInstanceState.getBoolean(AdController.AD_STATE_KEY, true)
        }
    }

    private var initialized = true
    override fun onResume() {
        super.onResume()
        // The import button is enabled again on every resume.
        this.importTVBT.isEnabled = true
        // Only a change in state triggers work. A change to 0 is stored but does not refresh or
        // prompt.
        if (permissionState != PermissionUtils.checkPermissionState(this)) {
            permissionState = PermissionUtils.checkPermissionState(this)
            if (permissionState != 0) {
                refreshPermissionState()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val visible = AdController.getInstance(this).visible
        outState.putBoolean(AdController.AD_STATE_KEY, visible)
    }

}
