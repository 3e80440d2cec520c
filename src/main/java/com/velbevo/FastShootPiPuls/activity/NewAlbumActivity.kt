/*
 * Shows the saved photo albums in a two-column grid, with a leading "new album" cell, and lets the
 * user create, rename, delete and open albums. The album list is read from and written back to
 * SaveAlbumList.json under albums_json_path as a Gson-serialised SaveAlbumList. The
 * activity's albums list and MyAdapter's datas are the same list object, so removals and renames
 * made here show up in the grid after notifyDataSetChanged. The title-bar action switches edit
 * mode, and in edit mode one album at a time can be selected through currentSelectIndex. The
 * shared name overlay (edit_title_view) serves both create and rename, and currentEditType decides
 * which of the two the confirm button carries out.
 */
package com.velbevo.FastShootPiPuls.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
import android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.children
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.donkingliang.headerviewadapter.adapter.HeaderViewAdapter
import com.google.gson.Gson
import com.velbevo.FastShootPiPuls.Album
import com.velbevo.FastShootPiPuls.R
import com.velbevo.FastShootPiPuls.SaveAlbumList
import com.velbevo.FastShootPiPuls.UIColor
import com.velbevo.FastShootPiPuls.dp2px
import com.velbevo.FastShootPiPuls.tools.Tools
import com.velbevo.FastShootPiPuls.ui.TitleBar

import kotlinx.android.synthetic.main.album_activity.*

import java.io.File

/**
 * Screen state is kept in fields shared by the title-bar action, the adapter callbacks and the
 * confirm and delete listeners, so each of them reads what the others last set.
 */
class NewAlbumActivity : NavigationActivity()  {
    var isEdit = false
    /**
     * Replaced by the parsed file contents on every initData, then handed to the adapter with
     * setData so both hold the same list.
     */
    var albums: ArrayList<Album> = ArrayList()
    /**
     * Album index, not adapter position, of the single selected album in edit mode; -1 means
     * nothing is selected.
     */
    private var currentSelectIndex = -1
        get() = field
        set(value) {
            field = value
            // Every assignment, including one of -1 when nothing was selected, re-applies the
            // enabled state and colour of the rename and delete buttons on the UI thread.
            this.runOnUiThread {
                if (currentSelectIndex == -1){
                    // The colour is #AARRGGBB, so this is the enabled blue drawn with partial
                    // alpha to show the disabled state.
                    edit_title_btn.setTextColor(Color.parseColor("#90007AFF"))
                    del_album_btn.setTextColor(Color.parseColor("#90007AFF"))
                    edit_title_btn.isEnabled = false
                    del_album_btn.isEnabled = false
                }else{
                    edit_title_btn.setTextColor(Color.parseColor("#007aff"))
                    del_album_btn.setTextColor(Color.parseColor("#007aff"))
                    edit_title_btn.isEnabled = true
                    del_album_btn.isEnabled = true
                }
            }
        }

    /**
     * Set only by the "edit" adapter action and forwarded to MyAdapter.
     */
    var editIndex = -1
    /**
     * Indices gathered by the "select"/"diselect" actions, separate from currentSelectIndex.
     */
    var selectedList: ArrayList<Int> = ArrayList<Int>()
    private var statueList: ArrayList<Boolean> = ArrayList<Boolean>()
    /**
     * "add" or "edit"; editHandle reads it to decide between creating a new album and renaming the
     * selected one.
     */
    var currentEditType = "add"
        get() = field
        set(value) {
            field = value
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.album_activity)
        // initRecycleView must run after setContentView, because the synthetic view references
        // resolve against the inflated layout.
        initUI()
        initRecycleView()

        confirm_btn.setOnClickListener(editHandle)
        del_album_btn.setOnClickListener(delAlbum)

        edit_title_btn.setOnClickListener {
            // Both range checks keep albums[currentSelectIndex] below from throwing when nothing
            // is selected or the list has shrunk.
            if (currentSelectIndex < 0) return@setOnClickListener
            if (currentSelectIndex > albums.size-1){
                return@setOnClickListener
            }
            edit_title_view.visibility = View.VISIBLE
            option_title.text = "修改相册名称"
            edit_title_et.hint = "输入相册名称"
            edit_title_et.requestFocus()
            edit_title_et.setText("",TextView.BufferType.EDITABLE)
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(edit_title_et, InputMethodManager.SHOW_IMPLICIT)
            // Switches the confirm button to rename mode before the field is prefilled with the
            // current name.
            currentEditType = "edit"
            edit_title_view.visibility = View.VISIBLE
            edit_title_et.setText(albums[currentSelectIndex].name,TextView.BufferType.EDITABLE)

        }

        // Any touch on the overlay hides it, and returning true consumes the event so it never
        // reaches views underneath.
        edit_title_view.setOnTouchListener { v, event ->
            if (edit_title_view.visibility == View.VISIBLE) {
                edit_title_view.visibility = View.INVISIBLE
            }
            true
        }
    }

    /**
     * Reloading here rereads the file each time the screen comes back, for example after returning
     * from AlbumInsideActivity, so outside changes appear.
     */
    override fun onResume() {
        super.onResume()
        initData()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initUI(){
        // KitKat only gets a translucent status bar. Lollipop and later clear the translucency and
        // draw a transparent bar behind a full-screen layout instead.
        if (hasKitKat() && !hasLollipop()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        } else if (hasLollipop()) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            val decorView = window.decorView
            decorView.systemUiVisibility = SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23+ this replaces the flags set just above, keeping full-screen layout and
            // adding a light status bar so its icons are drawn dark.
            window.decorView.systemUiVisibility = SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        val t = findViewById<TitleBar>(R.id.titlebar)
        t.setBackgroundColor(Color.parseColor("#0064b4ff"))
        t.setTitleColor(UIColor.titleMainText)
        t.setLeftVisible(true)
        t.setLeftText("返回")
        t.setTitleColor(Color.parseColor("#0487FF"))
        t.setLeftTextColor(Color.parseColor("#0487FF"))
        t.setLeftImageResource(R.drawable.back_icon_blue)
        t.setTitle("拍加相册")
        t.setDividerColor(Color.TRANSPARENT)
        // The back button only finishes the activity, with no result set here.
        t.setLeftClickListener {
            finish()
        }
        t.setActionTextColor(Color.parseColor("#007aff"))
        t.addAction(object : TitleBar.TextAction("编辑") {
            override fun performAction(view: View?) {
                val tv = view as TextView?
                if (tv != null) {
                    // The action text doubles as the mode flag: "完成" means edit mode is on, so
                    // tapping it turns edit mode off and resets the label to "编辑".
                    if (tv.text.equals("完成")){
                        tv.text = "编辑"
                        isEdit = false
                        currentSelectIndex = -1
                        // Clearing the selection and redrawing in both branches makes
                        // onBindViewHolder show or hide the masks and the checkmark for the new
                        // mode.
                        recycle_view.adapter?.notifyDataSetChanged()
                        tools_bar.visibility = View.INVISIBLE
                    }else{
                        tv.text = "完成"
                        isEdit = true
                        currentSelectIndex = -1
                        recycle_view.adapter?.notifyDataSetChanged()
                        tools_bar.visibility = View.VISIBLE
                    }
                }else{
                    println("no textview")
                }
            }
        })


        // ConstraintSet.clone needs an id on every child, so any child without one gets a
        // generated id first.
        val set = ConstraintSet()
        for (child in view.children) {
            if (child.id === View.NO_ID) child.id = View.generateViewId()
        }
        set.clone(view)
        // Because the layout is drawn full screen under the status bar, the title bar is pushed
        // down by getNativeBarHeight() from the parent's top edge.
        set.connect(t.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP,
            getNativeBarHeight()
        )
        set.applyTo(view)
    }

    /**
     * Rebuilds albums from the JSON file, creating the directory and an empty file on first use.
     */
    private fun initData(){
        // Because the adapter shares this list, clearing it also empties the adapter's data before
        // the file is read.
        albums.clear()
        val gson = Gson()
        var list = SaveAlbumList()
        var dirsFie = File(albums_json_path)
        if (!dirsFie.exists()) {
            dirsFie.mkdirs()
        }
        var file = File(albums_json_path + "/SaveAlbumList.json")
        if (!file.exists()) {
            file.createNewFile()
        }

        if (file.exists()){
            val text = file.readText()
            // An empty file, as right after createNewFile, means no albums, so the method returns
            // with albums left empty.
            if (text.length > 0) {
                list = gson.fromJson(text, SaveAlbumList::class.java)
            }else{
                return
            }
        }else{
            return
        }
        // The parsed list becomes the new shared list; setData must follow so the adapter points
        // at the same object.
        albums = list.data
        val adapter = recycle_view.adapter as MyAdapter
        adapter.setData(albums)
        adapter.notifyDataSetChanged()
        recycle_view.visibility = View.VISIBLE
        println("initData()-->")
        println(albums)
        // statueList is rebuilt with one false entry per album, matching albums in length.
        statueList.clear()
        for (a in albums){
            statueList.add(false)
        }
    }

    /**
     * Evenly spaces grid items so each column gets the same total horizontal inset: space at the
     * outer edges and space between columns.
     */
    inner class EvenItemDecoration( // item之间的间距
        private val space: Int, // 列数
        private val column: Int
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val childViewPosition = parent.getChildAdapterPosition(view)
            // 计算每个元素应该占用的宽度
            var itemSpace = (column + 1) * space / column // 放上左右间距的总宽度 ÷ column
            val index = childViewPosition % column // 所在列的 index
            // Worked for space 30: column 0 gets left 30, right 15, and column 1 gets left 15,
            // right 30, so edges are 30 and the gap between columns is 15 + 15 = 30.
            outRect.left = space * (index + 1) - index * itemSpace
            outRect.right = itemSpace * (index + 1) - (index + 1) * space
            // 第一行以外的item 加 top
            if (childViewPosition >= column) {
                outRect.top = space
            }
            // The count includes the "new album" cell. An odd count leaves one item in the last
            // row and an even count leaves two, and the last row gets an 85dp bottom inset.
            val adapter = parent.adapter
            if (adapter != null) {
                val count = adapter.itemCount
                if (count == 0) return
                if (count % 2 == 1) {
                    // 最后一个元素
                    if (childViewPosition == count - 1) {
                        outRect.bottom = 85.dp2px
                    }
                } else {
                    if (childViewPosition == count - 1) { // 最后一个元素
                        outRect.bottom = 85.dp2px
                    }
                    if (childViewPosition == count - 2) {
                        outRect.bottom = 85.dp2px
                    }
                }
            }
        }
    }

    fun initRecycleView(){
        // Two spans, matching the column value passed to EvenItemDecoration below.
        val lm = GridLayoutManager(this, 2)
        val adapter = MyAdapter(albums)
        // Every cell interaction arrives here as an action string plus an album index; only "add"
        // passes 0 without meaning an album.
        adapter.setMyListener{a,i->
            println("i->"+i)
            when(a){
                "dis_new_select"->{
                    // Deselecting and selecting go through currentSelectIndex, whose setter
                    // updates the buttons, and then a redraw moves the checkmark.
                    this.runOnUiThread {
                        currentSelectIndex = -1
                        recycle_view.adapter?.notifyDataSetChanged()
                    }
                }
                "new_select"->{
                    this.runOnUiThread {
                        currentSelectIndex = i
                        recycle_view.adapter?.notifyDataSetChanged()
                    }
                }
                "select" -> {
                    // The index is added only once, so repeated "select" events for the same album
                    // do not inflate the count.
                    if (selectedList.contains(i).not()){
                        selectedList.add(i)
                    }
                    // Exactly one selected item enables both rename and delete, and more than one
                    // disables only rename.
                    if (selectedList.size == 1){
                        this.runOnUiThread {
                            edit_title_btn.setTextColor(Color.parseColor("#007aff"))
                            del_album_btn.setTextColor(Color.parseColor("#007aff"))
                            edit_title_btn.isEnabled = true
                            del_album_btn.isEnabled = true
                        }
                    }
                    if (selectedList.size > 1){
                        this.runOnUiThread {
                            edit_title_btn.setTextColor(Color.parseColor("#90007AFF"))
                            edit_title_btn.isEnabled = false
                        }
                    }
                }
                "diselect" -> {
                    if (selectedList.contains(i)){
                        // On an ArrayList<Int>, Kotlin's remove takes the value i, not the element
                        // at position i.
                        selectedList.remove(i)
                    }
                    if (selectedList.size == 0){
                        this.runOnUiThread {
                            edit_title_btn.setTextColor(Color.parseColor("#90007AFF"))
                            del_album_btn.setTextColor(Color.parseColor("#90007AFF"))
                            edit_title_btn.isEnabled = false
                            del_album_btn.isEnabled = false
                        }
                    }
                    if (selectedList.size == 1){
                        this.runOnUiThread {
                            edit_title_btn.setTextColor(Color.parseColor("#007aff"))
                            del_album_btn.setTextColor(Color.parseColor("#007aff"))
                            edit_title_btn.isEnabled = true
                            del_album_btn.isEnabled = true

                        }
                    }
                }
                "open" -> {
                    // The album travels to the next screen as a JSON string in the "album" extra.
                    var intent = Intent(this,AlbumInsideActivity().javaClass)
                    var gson = Gson()
                    var json = gson.toJson(albums[i])
                    intent.putExtra("album",json)
                    Tools.startActivityForResult(false,this,intent)
                }
                "del" -> {
                    val alertDialog = AlertDialog.Builder(this)
                    alertDialog.setTitle("删除此相册")
                    alertDialog.setMessage("真的要删除此相册吗？")
                    alertDialog.setPositiveButton("删除") { dialog, which ->
                        println("n->" + i)
                        println("l->" + albums.size)
                        // Removes by album index i, and the change reaches the adapter because the
                        // two share the list.
                        albums.removeAt(i)
                        this.runOnUiThread {
                            recycle_view.adapter?.notifyDataSetChanged()
                        }
                        // The whole remaining list is serialised and overwrites the file, so the
                        // file always mirrors albums after a delete.
                        val list = SaveAlbumList()
                        list.data = albums
                        var file = File(albums_json_path+ "/SaveAlbumList.json")
                        if (!file.exists()) {
                            file.createNewFile()
                        }
                        val gson = Gson()
                        val json = gson.toJson(list)
                        file.writeText(json)
                        println(json)
                    }
                    alertDialog.setNegativeButton("取消") { dialog, which ->
                    }
                    this.runOnUiThread {
                        alertDialog.show()
                    }
                }
                "add" -> {
                    // Opens the overlay in create mode with an empty name field; editHandle then
                    // builds the album when confirm is tapped.
                    this.runOnUiThread {
                        edit_title_view.visibility = View.VISIBLE
                        option_title.text = "创建相册"
                        edit_title_et.hint = "输入相册名称"
                        edit_title_et.requestFocus()
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.showSoftInput(edit_title_et, InputMethodManager.SHOW_IMPLICIT)
                        currentEditType = "add"
                        edit_title_et.setText("",TextView.BufferType.EDITABLE)
                    }

                }
                "edit" -> {
                    // Marks album i as being edited in the adapter and opens the overlay prefilled
                    // with its current name.
                    editIndex = i
                    var adapter = recycle_view.adapter as HeaderViewAdapter
                    var inAdapter = adapter.adapter as MyAdapter
                    inAdapter.setEditIndex(editIndex)
                    inAdapter.notifyDataSetChanged()
                    edit_title_view.visibility = View.VISIBLE
                    edit_title_et.setText(albums[i].name,TextView.BufferType.EDITABLE)
                }
            }
        }
        recycle_view.setHasFixedSize(true)
        recycle_view.layoutManager = lm
        recycle_view.adapter = adapter
        // Spacing is dp2px(10f) pixels between cells and at the grid's outer edges.
        recycle_view.addItemDecoration(EvenItemDecoration(dp2px(10f), 2))
    }

    /**
     * Adapter positions are shifted by one from album indices: position 0 is the "new album" cell
     * and position p shows datas[p - 1].
     */
    inner class MyAdapter(private val myDataset: ArrayList<Album> ) :
        RecyclerView.Adapter<MyAdapter.MyViewHolder>() {

        inner class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
            var cover = view.findViewById<ImageView>(R.id.iv)
            var mianTitle = view.findViewById<TextView>(R.id.title)
            var subTitle = view.findViewById<TextView>(R.id.sub_title)
            var cardView = view.findViewById<CardView>(R.id.cardView)
            var mask_view = view.findViewById<View>(R.id.mask_view)
            var selectMask = view.findViewById<View>(R.id.select_mask)
            var didSelect = view.findViewById<ImageView>(R.id.did_select_iv)
        }

        private var itemCount = 0
        /**
         * Holds the list passed in and later the one given to setData, which the activity also
         * uses as albums.
         */
        var datas = ArrayList<Album>()

        init {
            datas = myDataset
        }

        private var editIndex = -1

        fun setData(data: ArrayList<Album>){
            this.datas = data
        }

        fun setEditIndex(index: Int) {
            this.editIndex = index
        }

        /**
         * Receives (action, albumIndex) for cell taps; when it is unset, taps do nothing.
         */
        var listener: ((action: String, I: Int) -> Unit)? = null

        fun setMyListener(listener: (action: String , I: Int) -> Unit) {
            this.listener = listener
        }

        /**
         * The "new album" cell has its own view type, so its holder, with hidden labels and no
         * elevation, is never recycled for an album.
         */
        override fun getItemViewType(position: Int): Int = if (position == 0) 1 else 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.new_album_cell, parent, false)
            return MyViewHolder(view)
        }

        override fun onBindViewHolder(holder: MyViewHolder, i: Int) {
            // position 0 is the "new album" cell
            if (i == 0){
                // The add cell hides every label and overlay and lies flat with zero elevation,
                // showing only the add drawable.
                holder.mianTitle.visibility = View.INVISIBLE
                holder.subTitle.visibility = View.INVISIBLE
                holder.mask_view.visibility = View.INVISIBLE
                holder.selectMask.visibility = View.INVISIBLE
                holder.didSelect.visibility = View.INVISIBLE
                holder.cardView.setCardElevation(0f)
                resources.getDrawable(R.drawable.ic_add_new_album_cell,null)?.let {
                    holder.cover.setImageDrawable(it)
                }
                // Tapping the add cell is the only way to start creating an album.
                holder.cover.setOnClickListener {
                    listener?.invoke("add",0)
                }
                return
            }
            // Converts the adapter position to an album index; for example position 3 shows
            // datas[2].
            val n = i -1
            holder.didSelect.visibility = View.INVISIBLE
            if (isEdit.not()){
                holder.mask_view.visibility = View.INVISIBLE
                holder.selectMask.visibility = View.INVISIBLE
            }else{
                // In edit mode the masks cover the cell, so taps reach selectMask instead of the
                // cover's "open" listener.
                holder.mask_view.visibility = View.VISIBLE
                holder.selectMask.visibility = View.VISIBLE
                holder.selectMask.setOnClickListener {
                    // Tapping the already selected album sends "dis_new_select" to clear the
                    // selection, and any other album sends "new_select".
                    if (currentSelectIndex == n){
                        listener?.invoke("dis_new_select",n)
                    }else{
                        listener?.invoke("new_select",n)
                    }
                }
            }
            // Reset every bind because recycled holders may still show the checkmark from another
            // album.
            holder.didSelect.visibility = View.INVISIBLE
            if (n == currentSelectIndex){
                holder.didSelect.visibility = View.VISIBLE
            }
            // Keeps datas[n] from going out of range if the list shrank before this bind.
            if (n > datas.size-1) return
            // The empty-album placeholder is set first, then replaced by Glide when the album
            // holds at least one item, using its first item's path.
            resources.getDrawable(R.drawable.ic_empty_album,null)?.let {
                holder.cover.setImageDrawable(it)
            }
            if (datas[n].datas.size > 0){
                Glide.with(this@NewAlbumActivity).load(datas[n].datas.first().path).into(holder.cover)
            }
            holder.mianTitle.text = datas[n].name
            // The subtitle is the item count in full-width parentheses, for example "（3）" for
            // three items.
            holder.subTitle.text = "（${datas[n].datas.size}）"
            holder.cover.isClickable = true
            holder.cover.setOnClickListener {
                listener?.invoke("open",n)
            }
        }

        /**
         * One more than the album count, for the leading "new album" cell.
         */
        override fun getItemCount(): Int {
            return datas.size+1
        }




    }

    /**
     * Confirm handler for the name overlay, which either appends a new album to the file or
     * renames the selected one.
     */
    private var editHandle = View.OnClickListener {
        edit_title_view.visibility = View.INVISIBLE
        if (currentEditType == "add") {
            // getNow() supplies the name when the field is left empty.
            var text = getNow()
            if (edit_title_et.text.isNullOrEmpty().not()){
                text = edit_title_et.text.toString()
            }
            val gson = Gson()
            var list = SaveAlbumList()
            var dirsFie = File(albums_json_path)
            if (!dirsFie.exists()) {
                dirsFie.mkdirs()
            }
            var file = File(albums_json_path + "/SaveAlbumList.json")
            if (!file.exists()) {
                file.createNewFile()
            }

            // The file is reread here rather than using albums, so the new album is added to what
            // is actually stored.
            if (file.exists()){
                if (file.readText().length > 0) {
                    list = gson.fromJson(file.readText(), SaveAlbumList::class.java)
                }
            }
            // The first album gets id 0 and is appended to the empty list.
            if (list.data.size == 0){
                var album = Album(0)
                album.name = text
                album.created = getNow()
                album.id = 0
                list.data.add(album)
            }else{
                val albumIds : ArrayList<Int> = ArrayList<Int>()
                for (i in list.data){
                    albumIds.add(i.id)
                }
                albumIds.sort()
                // The new id is one more than the largest existing id; ids [0, 2, 1] sort to [0,
                // 1, 2] and give 3, so removed ids are not reused.
                val id = albumIds.last() + 1
                var album = Album(-1)
                album.id = id
                album.created = getNow()
                album.name = text
                // Inserted at index 0 so the newest album appears first, right after the add cell.
                list.data.add(0,album)
            }
            val json = gson.toJson(list)
            file.writeText(json)
            // The new album shifts every index by one, so the selection is cleared before the
            // redraw rather than left on the neighbouring album.
            currentSelectIndex = -1
            // initData rereads the file just written, so albums and the grid match the stored
            // list.
            initData()
            edit_title_btn.setTextColor(Color.parseColor("#90007AFF"))
            del_album_btn.setTextColor(Color.parseColor("#90007AFF"))
            edit_title_btn.isEnabled = false
            del_album_btn.isEnabled = false
        }else if (currentEditType == "edit"){
            // Same range guards as the rename button, since the selection may have changed while
            // the overlay was open.
            if (currentSelectIndex < 0) return@OnClickListener
            if (currentSelectIndex > albums.size-1){
                return@OnClickListener
            }
            val album = albums[currentSelectIndex]
            var text = ""
            // An empty field renames the album to the fixed default "未命名" rather than to an empty
            // name.
            if (edit_title_et.text.length > 0){
                text = edit_title_et.text.toString()
            }else{
                text = "未命名"
            }
            // The album object inside the shared list is changed in place, so the grid shows the
            // new name after the redraw.
            album.name = text
            val list = SaveAlbumList()
            list.data = albums
            var file = File(albums_json_path + "/SaveAlbumList.json")
            if (!file.exists()) {
                file.createNewFile()
            }
            val gson = Gson()
            val json = gson.toJson(list)
            file.writeText(json)
            // Clearing the selection disables rename and delete again through the setter.
            currentSelectIndex = -1
            recycle_view.adapter?.notifyDataSetChanged()
        }
    }

    private var delAlbum = View.OnClickListener {
        // Both guards keep removeAt from throwing when nothing is selected or the index is past
        // the end.
        if (currentSelectIndex > albums.size-1){
            return@OnClickListener
        }
        if (currentSelectIndex < 0) return@OnClickListener
        // The delete button stays disabled while the dialog is up, so a second tap cannot open a
        // second dialog.
        del_album_btn.isEnabled = false
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("删除相册")
        alertDialog.setMessage("真的要删除此相册吗？")
        // Cancelling by back press or outside tap re-enables delete and clears the selection, the
        // same as the negative button.
        alertDialog.setOnCancelListener {
            del_album_btn.isEnabled = true
            currentSelectIndex = -1
            recycle_view.adapter?.notifyDataSetChanged()
        }
        // Removes the selected album, rewrites the whole file and resets the selection to -1,
        // whose setter leaves delete disabled until the next selection.
        alertDialog.setPositiveButton("删除") { dialog, which ->
            albums.removeAt(currentSelectIndex)
            val list = SaveAlbumList()
            list.data = albums
            var file = File(albums_json_path+ "/SaveAlbumList.json")
            if (!file.exists()) {
                file.createNewFile()
            }
            val gson = Gson()
            val json = gson.toJson(list)
            file.writeText(json)
            currentSelectIndex = -1
            recycle_view.adapter?.notifyDataSetChanged()
        }
        alertDialog.setNegativeButton("取消") { dialog, which ->
            del_album_btn.isEnabled = true
            currentSelectIndex = -1
            recycle_view.adapter?.notifyDataSetChanged()
        }
        // The dialog is shown through runOnUiThread, matching how the other dialogs in this class
        // are shown.
        this.runOnUiThread {
            alertDialog.show()
        }
    }
}
