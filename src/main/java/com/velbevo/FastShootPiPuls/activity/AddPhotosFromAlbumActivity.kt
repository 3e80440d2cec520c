/*
 * Lets the user collect 2:1 panorama photos from the device album, rename or remove them, and pass
 * the list as JSON to LocalLogActivity. onCreate copies upload settings from the launching intent,
 * sets up the title bar and list, and wires the buttons. Photos picked elsewhere come back through
 * onActivityResult and are appended to albumPhotos. albumPhotos is the shared state: MyAdapter
 * holds the same list, and its delete and edit callbacks change it by index. Each change is
 * followed by reassigning the property to itself, which toggles the save button and the
 * empty-state image.
 */
package com.velbevo.FastShootPiPuls.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.view.inputmethod.InputMethodManager

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.donkingliang.headerviewadapter.adapter.HeaderViewAdapter
import com.google.gson.Gson
import com.velbevo.FastShootPiPuls.Album
import com.velbevo.FastShootPiPuls.Photo
import com.velbevo.FastShootPiPuls.R
import com.velbevo.FastShootPiPuls.tools.Tools
import com.velbevo.FastShootPiPuls.ui.TitleBar
import com.werb.pickphotoview.PickPhotoView

class AddPhotosFromAlbumActivity : NavigationActivity() {
    /**
     * Upload settings copied from the launching intent in onCreate. They are forwarded only by a
     * new upload, and are zero or false when the extra is absent.
     */
    private var is_public = false
    private var cate_id = 0
    private var province_id = 0
    private var city_id = 0
    private var area_id = 0
    private var industry_id = 0
    /**
     * Together with addPanoId, this picks what the save action forwards. "new" with addPanoId 0
     * sends the full settings. "add" with a non-zero addPanoId sends only the target id and the
     * photo JSON.
     */
    private var uploadType = "new"
    private var addPanoId = 0L

    /**
     * Position in albumPhotos of the photo whose title is being edited. The edit callback sets it,
     * confirm clears it, and it is null when no edit is open.
     */
    var editingIndex: Int? = null
    private var pano_title= "新全景"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_photos_from_album_activity)
        this.is_public = this.intent.getBooleanExtra("is_public", false)
        this.cate_id = this.intent.getIntExtra("cate_id", 0)
        this.province_id = this.intent.getIntExtra("province_id", 0)
        this.city_id = this.intent.getIntExtra("city_id", 0)
        this.area_id = this.intent.getIntExtra("area_id", 0)
        this.industry_id = this.intent.getIntExtra("industry_id", 0)
        // A missing upload_type extra falls back to "new", the same as the field's starting value.
        this.uploadType = this.intent.getStringExtra("upload_type") ?: "new"
        this.addPanoId = this.intent.getLongExtra("add_pano_id", 0)
        initUI()
        findViewById<Button>(R.id.selelse_from_album_btn).setOnClickListener(selectAlbumBtnHandle)
        findViewById<Button>(R.id.confirm_title_btn).setOnClickListener(confirmTitleEditBtnhandle)
        // onActivityResult later casts recycle_view's adapter to HeaderViewAdapter and then to
        // MyAdapter, so the wrapping built here must stay as it is.
        initRecycleView()
        // Touching the overlay hides it and consumes every touch, so taps never reach the list
        // behind an open title editor. Closing it this way leaves editingIndex set.
        findViewById<ConstraintLayout>(R.id.mod_view).setOnTouchListener { _, _ ->
            if (findViewById<ConstraintLayout>(R.id.mod_view).visibility == View.VISIBLE) {
                findViewById<ConstraintLayout>(R.id.mod_view).visibility = View.INVISIBLE
            }
            true
        }
        findViewById<Button>(R.id.save_btn).setOnClickListener {
            // With zero photos the save button only shows a toast and starts nothing.
            if (albumPhotos.size == 0) {
                Toast.makeText(this, "还没有选择任何照片", Toast.LENGTH_LONG).show()
            } else {
                // Gson serializes the album id -1 and the photo list, so LocalLogActivity receives
                // every photo's fields as one JSON string.
                val album = Album(-1)
                album.datas = albumPhotos
                val jsonString = Gson().toJson(album)
                // ids, progress and title pass through unchanged from this activity's own intent.
                // ids defaults to "-1" and progress to -1 when absent.
                val uidString = this.intent.getStringExtra("ids") ?: "-1"
                val uploadingProgress = this.intent.getIntExtra("progress", -1)
                val title = this.intent.getStringExtra("title")

                val intent = Intent(this, LocalLogActivity::class.java)
                // Any other mix of uploadType and addPanoId starts LocalLogActivity without any of
                // these extras.
                if (this.uploadType == "new" && this.addPanoId == 0L) {
                    intent.putExtra("ids", uidString)
                    intent.putExtra("progress", uploadingProgress)
                    intent.putExtra("title", title)
                    intent.putExtra("jsonString", jsonString)
                    intent.putExtra("is_public", is_public)
                    intent.putExtra("cate_id", cate_id)
                    intent.putExtra("industry_id", industry_id)
                    intent.putExtra("province_id", province_id)
                    intent.putExtra("city_id", city_id)
                    intent.putExtra("area_id", area_id)
                } else if (this.uploadType == "add" && this.addPanoId != 0L){
                    intent.putExtra("upload_type", "add")
                    intent.putExtra("add_pano_id", addPanoId)
                    intent.putExtra("jsonString", jsonString)
                }
                Tools.startActivityForResult(false, this, intent)

            }
        }
    }

    /**
     * The overlay is hidden first, so it closes even when the index no longer fits. An index
     * outside 0..size-1 returns without renaming anything, for example 3 after deletes have left
     * two photos.
     */
    val confirmTitleEditBtnhandle = View.OnClickListener {
        findViewById<ConstraintLayout>(R.id.mod_view).visibility = View.INVISIBLE
        val tempEditingIndex = this.editingIndex
        if (tempEditingIndex == null || tempEditingIndex < 0 || tempEditingIndex > this.albumPhotos.size - 1) {
            return@OnClickListener
        }
        var photo = this.albumPhotos[tempEditingIndex]
        // An empty field gives the photo a fixed default name instead of a blank one.
        val text = if (findViewById<EditText>(R.id.title_edittext).text.toString().length == 0) {
            "全景"
        } else {
            findViewById<EditText>(R.id.title_edittext).text.toString()
        }
        photo.name = text
        // The whole list is rebound with notifyDataSetChanged. The keyboard is hidden only when
        // some view holds focus.
        runOnUiThread {
            findViewById<RecyclerView>(R.id.recycle_view).adapter?.notifyDataSetChanged()
            if (currentFocus != null) {
                hideKeyboard(currentFocus!!.windowToken)
            }
        }

        // With the index cleared, a second confirm without a new edit does nothing.
        this.editingIndex = null
    }

    /**
     * Any selection returned from AddFromAlbumsActivity is handled in onActivityResult.
     */
    val selectAlbumBtnHandle = View.OnClickListener {
        val intent = Intent(this, AddFromAlbumsActivity().javaClass)
        Tools.startActivityForResult(false, this, intent)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initUI() {
        // On KitKat the status bar is only made translucent. From Lollipop on, the layout extends
        // under a transparent status bar that the window draws itself.
        if (hasKitKat() && !hasLollipop()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        } else if (hasLollipop()) {
            val window = getWindow()
            window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            )
            val decorView = window.decorView
            val option = (
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                )
            decorView.systemUiVisibility = option
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.setStatusBarColor(Color.TRANSPARENT)
        }
        // From M on, this overwrites the flags set above. It drops LAYOUT_STABLE and adds
        // LIGHT_STATUS_BAR, so status icons draw dark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        val titleBar = findViewById<TitleBar>(R.id.custom_title_bar)
        titleBar.setBackgroundColor(Color.parseColor("#0064b4ff"))
        titleBar.setTitleColor(Color.BLACK)
        titleBar.setActionTextColor(Color.parseColor("#007aff"))
        titleBar.setLeftVisible(true)
        titleBar.setLeftText("返回")
        titleBar.setLeftTextColor(Color.parseColor("#0487FF"))
        titleBar.setLeftImageResource(R.drawable.back_icon_blue)
        titleBar.setDividerColor(Color.TRANSPARENT)
        // Back closes this screen without setting a result.
        titleBar.setLeftClickListener {
            finish()
        }
        // Runs the same save path as save_btn. The action view is made invisible as soon as it is
        // added, which leaves save_btn as the visible way to save.
        titleBar.addAction(object : TitleBar.TextAction("完成") {
            override fun performAction(view: View?) {
                if (albumPhotos.size == 0) {
                    Toast.makeText(this@AddPhotosFromAlbumActivity, "还没有选择任何照片", Toast.LENGTH_LONG).show()
                } else {

                    val album = Album(-1)
                    album.datas = albumPhotos
                    val jsonString = Gson().toJson(album)
                    val uidString = this@AddPhotosFromAlbumActivity.intent.getStringExtra("ids") ?: "-1"
                    val uploadingProgress = this@AddPhotosFromAlbumActivity.intent.getIntExtra("progress", -1)
                    val title = this@AddPhotosFromAlbumActivity.intent.getStringExtra("title")

                    val intent = Intent(this@AddPhotosFromAlbumActivity, LocalLogActivity::class.java)
                    if (uploadType == "new" && addPanoId == 0L) {
                        intent.putExtra("ids", uidString)
                        intent.putExtra("progress", uploadingProgress)
                        intent.putExtra("title", title)
                        intent.putExtra("jsonString", jsonString)
                        intent.putExtra("is_public", is_public)
                        intent.putExtra("cate_id", cate_id)
                        intent.putExtra("industry_id", industry_id)
                        intent.putExtra("province_id", province_id)
                        intent.putExtra("city_id", city_id)
                        intent.putExtra("area_id", area_id)
                    } else if (uploadType == "add" && addPanoId != 0L) {
                        intent.putExtra("upload_type", "add")
                        intent.putExtra("add_pano_id", addPanoId)
                        intent.putExtra("jsonString", jsonString)
                    }
                    Tools.startActivityForResult(false, this@AddPhotosFromAlbumActivity, intent)
                }
            }
        })?.visibility = View.INVISIBLE
        // Moves the title bar down by getNativeBarHeight so it sits below the status bar the
        // layout now draws under.
        val constraintSet = ConstraintSet()
        // ConstraintSet.clone needs every child to have an id
        for (child in findViewById<ConstraintLayout>(R.id.view).children) { if (child.id == View.NO_ID) {child.id = View.generateViewId()}}
        constraintSet.clone(findViewById<ConstraintLayout>(R.id.view))
        constraintSet.connect(titleBar.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, this.getNativeBarHeight())
        constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.view))
    }

    /**
     * Assigning this property, even to itself, updates the save button and background image. One
     * or more photos shows the button and hides the image; zero sets the button to GONE and shows
     * the image. add, addAll and removeAt on the list do not run the setter, so callers reassign
     * the property afterwards.
     */
    var albumPhotos: ArrayList<Photo> = ArrayList<Photo>()
        set(value) {
            field = value
            if (field.size > 0) {
                runOnUiThread {
                    findViewById<Button>(R.id.save_btn).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.select_photos_from_album_iv_bg).visibility = View.INVISIBLE
                }
            } else {
                runOnUiThread {
                    findViewById<Button>(R.id.save_btn).visibility = View.GONE
                    findViewById<ImageView>(R.id.select_photos_from_album_iv_bg).visibility = View.VISIBLE
                }
            }
        }

    private fun initRecycleView() {
        // MyAdapter gets the same ArrayList instance as albumPhotos, so in-place changes show up
        // on the next rebind.
        var adapter = MyAdapter(albumPhotos).apply {
            setMyListener { c, i ->
                if (c == "del") {
                    // A position past the end is ignored, for example 2 when only two photos (0
                    // and 1) remain.
                    if (i > this@AddPhotosFromAlbumActivity.albumPhotos.size - 1) {
                        return@setMyListener
                    }
                    this@AddPhotosFromAlbumActivity.albumPhotos.removeAt(i)
                    this@AddPhotosFromAlbumActivity.albumPhotos = this@AddPhotosFromAlbumActivity.albumPhotos
                    this@AddPhotosFromAlbumActivity.runOnUiThread {
                        findViewById<RecyclerView>(R.id.recycle_view).adapter?.notifyDataSetChanged()
                    }
                } else if (c == "edit") {
                    if (i > this@AddPhotosFromAlbumActivity.albumPhotos.size - 1) {
                        return@setMyListener
                    }
                    // Opens the title overlay with an empty field and asks for the keyboard. The
                    // rename itself happens in confirmTitleEditBtnhandle, using the editingIndex
                    // stored here.
                    findViewById<ConstraintLayout>(R.id.mod_view).visibility = View.VISIBLE
                    findViewById<EditText>(R.id.title_edittext).requestFocus()
                    findViewById<EditText>(R.id.title_edittext).setText("", TextView.BufferType.EDITABLE)
                    (this@AddPhotosFromAlbumActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(findViewById<EditText>(R.id.title_edittext), InputMethodManager.SHOW_IMPLICIT)
                    this@AddPhotosFromAlbumActivity.editingIndex = i
                }
            }
        }
        // HeaderViewAdapter wraps MyAdapter and appends the empty_recycle_view_footer_view footer
        // after the photo rows.
        var headerViewAdapter = HeaderViewAdapter(adapter)
        val footerView = LayoutInflater.from(this@AddPhotosFromAlbumActivity)
            .inflate(R.layout.empty_recycle_view_footer_view, null, false)
        headerViewAdapter.addFooterView(footerView)

        val layoutManager = LinearLayoutManager(this@AddPhotosFromAlbumActivity).apply {
            this.orientation = RecyclerView.VERTICAL
        }

        findViewById<RecyclerView>(R.id.recycle_view).apply {
            setHasFixedSize(true)
            this.layoutManager = layoutManager
            this.adapter = headerViewAdapter
            // Gives each row dp2px(4f) pixels of space below it.
            addItemDecoration(EvenItemDecoration(dp2px(4f), 2))
        }
    }

    /**
     * Only the bottom offset is set, so every row, including the footer, gets the same gap beneath
     * it.
     */
    inner class EvenItemDecoration(private val space: Int, private val column: Int) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.bottom = space
        }
    }

    /**
     * Binds Photo entries to upload_photo_cell rows. Taps are reported as ("del", position) or
     * ("edit", position) through listener, and the activity's callback, not the adapter, changes
     * the list.
     */
    inner class MyAdapter(private val myDataset:ArrayList<Photo>): RecyclerView.Adapter<MyAdapter.MyViewHolder>() {
        private var itemCount = 0
        /**
         * Starts as the list passed to the constructor. onActivityResult reassigns it to
         * albumPhotos.
         */
        var datas:ArrayList<Photo> = ArrayList<Photo>()
        var listener: ((String, Int) -> Unit)? = null

        init {
            this.datas = myDataset
        }

        fun setMyListener(listener: ((String, Int) -> Unit)) {
            this.listener = listener
        }

        inner class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
            var iv = view.findViewById<ImageView>(R.id.iv)
            var title = view.findViewById<TextView>(R.id.title_tv)
            var del_btn = view.findViewById<Button>(R.id.del_btn)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.upload_photo_cell, parent, false)
            return MyViewHolder(view)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // Positions past the end of datas return without binding anything.
            if (position > this.datas.size - 1) {return}
            holder.title.text = this.datas[position].name
            // Glide loads the image from the photo's path into the row's ImageView, off the main
            // thread.
            Glide.with(this@AddPhotosFromAlbumActivity).load(this.datas[position].path).into(holder.iv)
            holder.del_btn.setOnClickListener {
                this.listener?.invoke("del", position)
            }
            holder.title.setOnClickListener {
                this.listener?.invoke("edit", position)
            }
        }

        /**
         * Counts only photos; HeaderViewAdapter adds the footer on top of this count.
         */
        override fun getItemCount() = this.datas.size
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // RESULT_CLOSE is passed up so the activity that opened this one also receives it, and
        // this activity then finishes.
        if (resultCode == RESULT_CLOSE) {
            setResult(RESULT_CLOSE)
            finish()
        }

        // Request code 21793 returns a serializable list of file paths under
        // intent_img_list_select. An empty list changes nothing.
        if (requestCode == PickPhotoView.PICK_PHOTO_DATA && data != null) {
            val select_list = data.getSerializableExtra("intent_img_list_select") as ArrayList<String>
            if (select_list.isEmpty()) {return}
            for (path in select_list) {
                // inJustDecodeBounds reads only the image size without decoding pixels. A
                // 4000x2000 image is added; a 4000x3000 image is skipped.
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(path, options)
                // only 2:1 (panorama) images are accepted
                if (options.outWidth == options.outHeight * 2) {
                    albumPhotos.add(Photo(path = path))
                }
            }
            // The self-assignment runs the setter to refresh the save button and the background
            // image.
            this.albumPhotos = this.albumPhotos
            findViewById<RecyclerView>(R.id.recycle_view).adapter?.notifyDataSetChanged()
        }

        // RESULT_SELECT_FINISH returns an Album as JSON under data. Its photos are added after the
        // existing ones rather than replacing them; an empty string or empty album changes
        // nothing.
        if (resultCode == RESULT_SELECT_FINISH && data != null) {
            var json = data.getStringExtra("data")!!
            if (json.length == 0) {return}
            var album = Gson().fromJson(json, Album::class.java)
            if (album == null || album.datas.isEmpty()) {return}
            this.albumPhotos.addAll(album.datas)
            this.albumPhotos = this.albumPhotos
            // MyAdapter is taken out of the HeaderViewAdapter wrapper and pointed at albumPhotos
            // before the list is rebound.
            var adapter = findViewById<RecyclerView>(R.id.recycle_view).adapter as HeaderViewAdapter
            var myAdapter = adapter.adapter as MyAdapter
            myAdapter.datas = this.albumPhotos
            myAdapter.notifyDataSetChanged()
        }
    }
}
