/*
 * Shows the saved albums in a two-column grid and lets the user create a new album before moving
 * on to AddScenceWaySelectActivity. Albums live in the JSON file SaveAlbumList.json under
 * albums_json_path. Each create path reads the whole file into a SaveAlbumList, adds one Album and
 * writes the whole list back. onCreate must build the RecyclerView before initData runs, because
 * initData reaches MyAdapter through the HeaderViewAdapter already installed on the list. Grid
 * position 0 is always a "new album" cell, and album i appears at position i + 1.
 */
package com.velbevo.FastShootPiPuls.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.children
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.donkingliang.headerviewadapter.adapter.HeaderViewAdapter
import com.google.gson.Gson
import com.velbevo.FastShootPiPuls.Album
import com.velbevo.FastShootPiPuls.Photo
import com.velbevo.FastShootPiPuls.R
import com.velbevo.FastShootPiPuls.SaveAlbumList
import com.velbevo.FastShootPiPuls.tools.Tools
import com.velbevo.FastShootPiPuls.ui.TitleBar
import java.io.File

class SaveToAlbumActivity : NavigationActivity() {

    /**
     * Starts empty when the adapter is built; initData later replaces it with the list parsed from
     * the JSON file and hands that list to the adapter.
     */
    var albums = ArrayList<Album>()

    /**
     * The order matters: initUI sets up the title bar and layout, initRecycleView installs the
     * adapters, and initData in onResume then fills the adapter that initRecycleView created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.save_to_album_activity)

        initUI()
        initRecycleView()

        findViewById<Button>(R.id.confirm_btn).setOnClickListener(ConfirmClickListener(this))

        // The new-album overlay hides itself on any touch while it is visible.
        findViewById<ConstraintLayout>(R.id.new_album_view).setOnTouchListener(
            object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    //触摸新建相册窗口时，如果它是显示状态，则隐藏它
                    if (findViewById<ConstraintLayout>(R.id.new_album_view).visibility == View.VISIBLE) {
                        findViewById<ConstraintLayout>(R.id.new_album_view).visibility = View.INVISIBLE
                    }
                    // Returning true consumes every touch on the overlay, so views underneath
                    // never receive it, even after it is hidden.
                    return true
                }
            })

        //下一步：保存新相册并进入添加方式选择页面
        findViewById<Button>(R.id.next_btn).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Disabled at once so a second tap cannot append a second album before the
                    // next screen opens; onResume turns it back on.
                    findViewById<Button>(R.id.next_btn).isEnabled = false;
                    var id =0
                    // An empty name field falls back to now, the same value stored as the creation
                    // time.
                    val albumName = if (findViewById<EditText>(R.id.editText).text.isNullOrEmpty()){
                        getNow()
                    }else{
                        findViewById<EditText>(R.id.editText).text.toString()
                    }

                    //保存相册到json
                    val gson = Gson()
                    var saveAlbumList = SaveAlbumList()
                    val albums_path = File(albums_json_path)
                    // The directory and an empty file are created when missing, so a first run
                    // starts from a fresh SaveAlbumList instead of failing to read.
                    if (!albums_path.exists()) {
                        albums_path.mkdirs()
                    }
                    val json_file = File("$albums_json_path/SaveAlbumList.json")
                    if (!json_file.exists()) {
                        json_file.createNewFile()
                    }
                    // An empty file is not parsed and leaves the default SaveAlbumList in place;
                    // any other content must be valid SaveAlbumList JSON.
                    if (json_file.exists() && json_file.readText().isNotEmpty()) {
                        saveAlbumList = gson.fromJson(
                            json_file.readText(), SaveAlbumList::class.java
                        )
                    }

                    // With no albums yet, the first album gets id 0 and id stays 0 for the intent
                    // extra.
                    if (saveAlbumList.data.size == 0) {
                        var album = Album(0)
                        album.name = albumName
                        album.created = getNow()
                        album.id = 0
                        saveAlbumList.data.add(album)
                    } else {
                        // The new id is one more than the largest existing id, whatever order the
                        // albums are stored in; e.g. ids [3, 0, 5] sort to [0, 3, 5], giving id 6.
                        var ids = ArrayList<Int>()
                        for (album in saveAlbumList.data) {
                            ids.add(album.id)
                        }
                        ids.sort()
                        id = ids.last() + 1

                        var album = Album(-1)
                        album.id = id
                        album.created = getNow()
                        album.name = albumName
                        saveAlbumList.data.add(0, album)//插入到最前面
                    }

                    // The full list is rewritten, so the file on disk always holds every album,
                    // including the one just added.
                    val jsonStr = gson.toJson(saveAlbumList)
                    json_file.writeText(jsonStr)
                    val intent = Intent(
                        this@SaveToAlbumActivity,
                        AddScenceWaySelectActivity().javaClass
                    )
                    intent.putExtra("shootType", "添加")
                    // albumID carries the id computed above, so the next screen receives the id of
                    // the album just saved.
                    intent.putExtra("albumID", id)
                    Tools.startActivityForResult(false,this@SaveToAlbumActivity, intent);
                }

            })

        findViewById<EditText>(R.id.editText).setOnEditorActionListener(
            EditorActionListener(this)
        )
    }

    /**
     * Runs the same read, assign-id, prepend and write steps as the next button handler, then
     * opens the same screen with the same extras, but leaves the next button enabled.
     */
    internal fun goNext() {
        val albumName = if (findViewById<EditText>(R.id.editText).text.isNullOrEmpty()){
            getNow()
        }else{
            findViewById<EditText>(R.id.editText).text.toString()
        }
        //保存相册到json
        val gson = Gson()
        var saveAlbumList = SaveAlbumList()
        val albums_path = File(albums_json_path)
        if (!albums_path.exists()) {
            albums_path.mkdirs()
        }
        val json_file = File("$albums_json_path/SaveAlbumList.json")
        if (!json_file.exists()) {
            json_file.createNewFile()
        }
        if (json_file.exists() && json_file.readText().isNotEmpty()) {
            saveAlbumList = gson.fromJson(
                json_file.readText(), SaveAlbumList::class.java
            )
        }


        // id keeps 0 when the list is empty; otherwise it becomes the largest existing id plus
        // one, as in the next button handler.
        var id =0
        if (saveAlbumList.data.size == 0) {
            var album = Album(0)
            album.name = albumName
            album.created = getNow()
            album.id = 0
            saveAlbumList.data.add(album)
        } else {
            var ids = ArrayList<Int>()
            for (album in saveAlbumList.data) {
                ids.add(album.id)
            }
            ids.sort()
            id = ids.last() + 1

            var album = Album(-1)
            album.id = id
            album.created = getNow()
            album.name = albumName

            saveAlbumList.data.add(0, album)//插入到最前面
        }

        val jsonStr = gson.toJson(saveAlbumList)
        json_file.writeText(jsonStr)
        val intent = Intent(
            this,
            AddScenceWaySelectActivity().javaClass
        )
        intent.putExtra("shootType", "添加")
        intent.putExtra("albumID", id)
        Tools.startActivityForResult(false,this, intent);
    }

    override fun onResume() {
        super.onResume()
        // Re-enables the next button that its click handler disabled, once the user comes back to
        // this screen.
        findViewById<Button>(R.id.next_btn).isEnabled = true;
        // Reloaded on every return, so an album made in NewAlbumActivity shows in the grid.
        initData()
    }

    /**
     * Loads the saved albums into the grid, creating the directory and file on first run. An empty
     * file returns early, so the list stays without album cells and its visibility is not changed
     * here.
     */
    private fun initData() {
        var gson = Gson()
        val saveAlbumList = SaveAlbumList()
        val albums_path = File(albums_json_path)
        if (!albums_path.exists()) {
            albums_path.mkdirs()
        }
        val json_file = File("$albums_json_path/SaveAlbumList.json")
        if (!json_file.exists()) {
            json_file.createNewFile()
        }
        if (!json_file.exists()) {
            return
        } else {
            val jsonStr = json_file.readText()
            if (jsonStr.isEmpty()) {
                return
            }
            // Replaces the albums field with the parsed list; the adapter's own list is updated
            // separately below.
            albums = gson.fromJson(jsonStr, SaveAlbumList::class.java).data

            val headerViewContainer = findViewById<RecyclerView>(R.id.recycle_view)
            // The RecyclerView's adapter is the HeaderViewAdapter built in initRecycleView, so
            // this cast depends on that method having run first.
            val headerViewAdapter = headerViewContainer.adapter as HeaderViewAdapter
            val myAdapter = headerViewAdapter.adapter as MyAdapter
            // setData only swaps the list reference, so notifyDataSetChanged is needed for the
            // grid to redraw with the loaded albums.
            myAdapter.setData(albums)
            myAdapter.notifyDataSetChanged()
            // The only place in the shown code that makes the album list visible, and it runs only
            // after a non-empty file was parsed.
            headerViewContainer.visibility = View.VISIBLE

        }
        println(albums)

    }

    /**
     * Makes the status bar transparent with content drawn under it, styles the title bar, then
     * pushes the title bar down by nativeBarHeight so it sits below the status bar.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initUI() {
        // 透明状态栏，内容延伸到状态栏下方
        if (hasKitKat() && !hasLollipop()) {
            // 4.4
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        } else if (hasLollipop()) {
            // 5.x & 6.x
            val window = window
            window!!.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            )
            window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    )
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            setImmersive(true)
        }
        // On API 23 and up this assignment replaces the flags set in the branch above, leaving
        // only the light-status-bar and layout-fullscreen flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//android 6.0+
            val window = window
            val decorView = window.decorView
            //浅色状态栏（深色字体），并让应用的主体内容占用系统状态栏的空间
            val option =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility = option
        }

        (findViewById<TitleBar>(
            R.id.blue_titlebar
        )).setBackgroundColor(Color.parseColor("#0064b4ff"))
        findViewById<TitleBar>(R.id.blue_titlebar).setTitleColor(Color.BLACK)
        findViewById<TitleBar>(R.id.blue_titlebar).setActionTextColor(Color.parseColor("#007aff"))
        findViewById<TitleBar>(R.id.blue_titlebar).setLeftVisible(true)
        findViewById<TitleBar>(R.id.blue_titlebar).leftText = "返回"
        findViewById<TitleBar>(R.id.blue_titlebar).setLeftTextColor(Color.parseColor("#0487FF"))
        findViewById<TitleBar>(R.id.blue_titlebar).setLeftImageResource(R.drawable.back_icon_blue)
        findViewById<TitleBar>(R.id.blue_titlebar).title = "新建或添加至相册"

        findViewById<TitleBar>(R.id.blue_titlebar).dividerColor = Color.TRANSPARENT
        (findViewById<TitleBar>(
            R.id.blue_titlebar
        )).setLeftClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })

        val constraintSet = ConstraintSet()

        // ConstraintSet.clone requires every child of the ConstraintLayout to have an id, so
        // children without one get a generated id first.
        for (view in findViewById<ConstraintLayout>(R.id.view).children) {
            if (view.id == View.NO_ID) {
                view.id = View.generateViewId()
            }
        }
        constraintSet.clone(findViewById<ConstraintLayout>(R.id.view))
        // Pins the title bar's top to the parent's top with nativeBarHeight as the margin, which
        // keeps it clear of the status-bar area the content now extends into.
        constraintSet.connect(
            findViewById<TitleBar>(R.id.blue_titlebar).id,
            ConstraintSet.TOP,
            ConstraintSet.PARENT_ID,
            ConstraintSet.TOP,
            getNativeBarHeight()
        )
        constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.view))
    }

    //初始化相册列表的recycleView
    fun initRecycleView() {
        val context = this
        // The span count of 2 must match the column count given to EvenItemDecoration below, or
        // the computed offsets would not line up with the grid's columns.
        val mLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(context, 2)
        val myAdapter = MyAdapter(albums)
        // The adapter calls this with type "new" and index 0 when the first cell is tapped, and
        // with "open" and the album's index when an album cover is tapped.
        myAdapter.setMyListener { type: String, index: Int ->
            if (type.equals("open")) {// 添加至已有相册
                val intent = Intent(this, AddScenceWaySelectActivity().javaClass)
                intent.putExtra("shootType", "添加")
                intent.putExtra("albumID", albums[index].id)
                Tools.startActivityForResult(false, this, intent)
            }
            if (type.equals("new")) {// 新建相册
                // Opens NewAlbumActivity and also wires the in-page overlay buttons; setting a
                // listener again on later taps replaces the earlier one instead of adding to it.
                val intent = Intent(this, NewAlbumActivity::class.java)
                intent.putExtra("shootType", "添加")
                Tools.startActivityForResult(false,this, intent);
                //初始化新建相册的窗口
                val ok_btn = findViewById<View>(R.id.ok_btn) as Button
                val cancel_btn = findViewById<View>(R.id.cancel_btn) as Button
                val editText = findViewById<View>(R.id.editText) as EditText

                ok_btn.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        findViewById<ConstraintLayout>(R.id.new_album_view).visibility =
                            View.INVISIBLE

                        println("点击：" + editText.text.toString())
                        // An empty name hides the overlay without saving anything.
                        if (editText.text.isNullOrEmpty()) {
                            return
                        }

                        //将新建的相册插入到saveAlbumList
                        val gson =
                            Gson()
                        var saveAlbumList = SaveAlbumList()
                        val albums_path = File(albums_json_path)
                        if (!albums_path.exists()) {
                            albums_path.mkdirs()
                        }
                        // Unlike the next button path, the file is read only when it already
                        // existed, and a newly created file leaves the default empty list.
                        val json_file = File("$albums_json_path/SaveAlbumList.json")
                        if (!json_file.exists()) {
                            json_file.createNewFile()
                        } else {
                            val jsonStr = json_file.readText()
                            if (jsonStr.isNotEmpty()) {
                                saveAlbumList = gson.fromJson(
                                    json_file.readText(),
                                    SaveAlbumList::class.java
                                )
                            }
                        }

                        if (saveAlbumList.data.size == 0) {
                            var album = Album(0)
                            album.name = editText.text.toString()
                            album.created = getNow()
                            album.id = 0
                            saveAlbumList.data.add(album)
                        } else {
                            var ids = ArrayList<Int>()
                            for (album in saveAlbumList.data) {
                                ids.add(album.id)
                            }
                            ids.sort()

                            var album = Album(-1)
                            album.id = ids.last() + 1
                            album.created = getNow()
                            album.name = editText.text.toString()

                            // This path appends the album at the end of the list, while the next
                            // button path inserts at the front.
                            saveAlbumList.data.add(album)
                        }

                        val jsonStr = gson.toJson(saveAlbumList)
                        json_file.writeText(jsonStr)
                    }
                })

                // Cancel only hides the overlay and writes nothing.
                cancel_btn.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        findViewById<ConstraintLayout>(R.id.new_album_view).visibility =
                            View.INVISIBLE
                    }
                })
            }
        }

        // MyAdapter is wrapped so a footer view can follow the album cells; initData later unwraps
        // it through HeaderViewAdapter.adapter.
        var mAdapter = HeaderViewAdapter(myAdapter)
        val footerView =
            LayoutInflater.from(context).inflate(R.layout.empty_recycle_view_footer_view, null, false)
        mAdapter.addFooterView(footerView)

        findViewById<RecyclerView>(R.id.recycle_view)
            .let {
                it.setHasFixedSize(true)
                it.layoutManager = mLayoutManager
                it.adapter = mAdapter
                // Adds 10 dp of spacing around the 2 grid columns.
                it.addItemDecoration(
                    EvenItemDecoration(
                        dp2px(10f),
                        2
                    )
                )
            }
    }

    /**
     * A RESULT_CLOSE from a screen started here is passed on to this activity's own caller before
     * finishing, so one close result unwinds each screen in the chain.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_CLOSE){
            setResult(RESULT_CLOSE)
            finish()
        }
    }

    //对网格设置偏移量
    inner class EvenItemDecoration(
        private val space: Int, //item间隔
        private val column: Int //列数
    ) : RecyclerView.ItemDecoration() {
        /**
         * Splits the horizontal gaps so every cell loses the same total width. With space 10 and 2
         * columns, totalSpace is 30 and itemSpace 15. Column 0 gets left 10 and right 5, and
         * column 1 gets left 5 and right 10, so each cell loses 15 and the gap between them is 10.
         * Cells after the first row also get a top gap of space.
         */
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position =
                parent.getChildAdapterPosition(view) //获得每个item的position
            val totalSpace = space * (column + 1) //总共分割column+1份
            val itemSpace = totalSpace / column //每个item分得的间隔宽度
            val currentColumn = position % column //第几列
            outRect.left = space * (currentColumn + 1) - currentColumn * itemSpace
            outRect.right =
                itemSpace * (currentColumn + 1) - (currentColumn + 1) * space
            if (position >= column) {
                outRect.top = space
            }
        }
    }

    /**
     * Position 0 is always the new-album cell, and positions 1 to datas.size show datas[position -
     * 1]. The list is held by reference, so changes to it show only after a notify call.
     */
    inner class MyAdapter(private val myDataset: ArrayList<Album>) :
        RecyclerView.Adapter<MyAdapter.MyViewHolder?>() {
        var isEdit = false
        private var itemCount = 0
        var listener: ((String, Int) -> Unit)? = null
        var datas: ArrayList<Album> = ArrayList()

        fun setMyListener(listener: (String, Int) -> Unit) {
            this@MyAdapter.listener = listener
        }

        //ViewHolder，缓存单元格中的控件
        inner class MyViewHolder(val view: View) : RecyclerView.ViewHolder(
            view
        ) {
            var cover: ImageView
            var mianTitle: TextView
            var subTitle: TextView
            var cardView: CardView


            /**
             * Expects the cell layout to contain iv, main_title, sub_title and cardView; the casts
             * throw if one of them is a different view type.
             */
            init {
                cover = view.findViewById<View>(R.id.iv) as ImageView
                mianTitle = view.findViewById<View>(R.id.main_title) as TextView
                subTitle = view.findViewById<View>(R.id.sub_title) as TextView
                cardView = view.findViewById(R.id.cardView)
            }
        }

        /**
         * Keeps the caller's list itself rather than a copy, so later changes the caller makes to
         * that list show up in the grid after a notify call.
         */
        fun setData(data: ArrayList<Album>) {
            this@MyAdapter.datas = data
        }

        private var editIndex = -1

        fun setEditIndex(index: Int) {
            this@MyAdapter.editIndex = index
        }

        init {
            this.datas = myDataset
        }


        /**
         * The new-album cell has its own view type, so its holder, with hidden labels, no shadow
         * and a "new" click on the whole cell, is never recycled for an album.
         */
        override fun getItemViewType(position: Int): Int = if (position == 0) 1 else 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.save_album_activity_recycle_cell, parent, false)
            return MyViewHolder(view)
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

            // The first cell hides both text views, shows the add icon, removes its shadow and
            // reports taps as ("new", 0) to the listener.
            if (position == 0) {
                holder.mianTitle.visibility = View.INVISIBLE
                holder.subTitle.visibility = View.INVISIBLE

                val drawable =
                    this@SaveToAlbumActivity.resources.getDrawable(
                        R.drawable.ic_add_new_album_cell,
                        null
                    );
                if (drawable != null) {
                    holder.cover.setImageDrawable(drawable);
                }

                holder.cardView.cardElevation = 0f;//控制阴影
                holder.cardView.elevation = 0f;//控制阴影
                holder.view.elevation = 0f;

                holder.view.setOnClickListener {
                    listener?.let { it -> it("new", 0) }
                }
                return
            }

            // Guards against positions past the last album; with getItemCount at datas.size + 1,
            // the largest position is datas.size, which maps to the last album.
            if (position > datas.size) {
                return
            }
            // Shifts by one because of the new-album cell; e.g. position 3 shows datas[2].
            var index = position - 1
            // The cover is loaded from the path of the album's first item, which must be a Photo;
            // albums with no items show the placeholder instead of a recycled cell's image.
            if (datas[index].datas.size > 0) {
                Glide.with(this@SaveToAlbumActivity)
                    .load(datas[index].datas.first().path)
                    .into(holder.cover)
            } else {
                holder.cover.setImageResource(R.drawable.ic_empty_album)
            }

            holder.mianTitle.text = datas[index].name //相册名称
            holder.subTitle.text = "（" + datas[index].datas.size + "）" //相册大小
            holder.cover.isClickable = true

            // Only the cover image takes clicks, and its listener receives the album's index in
            // datas, not the grid position.
            holder.cover.setOnClickListener(AlbumCoverClickListener(this, index))
        }

        /**
         * One more than the album count because of the new-album cell, so an empty list still
         * shows that single cell.
         */
        override fun getItemCount(): Int {
            return datas.size + 1
        }

    }

}
