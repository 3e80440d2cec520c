/*
 * Shows saved albums in a two-column grid and lets the user open, rename or delete them. onCreate
 * builds the title bar and the RecyclerView, whose HeaderViewAdapter wraps a MyAdapter and adds an
 * empty footer. onResume then reads SaveAlbumList.json into albums and hands that same list to
 * MyAdapter. MyAdapter turns taps into "open", "edit" or "del" callbacks, which initRecycleView's
 * listener handles. Renames and deletions change the shared albums list and then rewrite the whole
 * JSON file.
 */
package com.velbevo.FastShootPiPuls.activity

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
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
import com.velbevo.FastShootPiPuls.tools.Tools
import com.velbevo.FastShootPiPuls.ui.TitleBar

import kotlinx.android.synthetic.main.album_activity.*
import kotlinx.android.synthetic.main.album_activity_recycle_cell.view.*

import java.io.File

/**
 * initRecycleView must run before the first onResume, because initData and the title-bar action
 * cast the RecyclerView's adapter to HeaderViewAdapter wrapping a MyAdapter.
 */
class AlbumActivity : NavigationActivity() {
    private var isEdit: Boolean = false
    /**
     * After initData runs, MyAdapter.datas refers to this same list instance, so removeAt here
     * also removes the row from the adapter.
     */
    var albums = arrayListOf<Album>()
    /**
     * Position of the album whose name is being edited, or -1 when no rename is pending; set by
     * the "edit" callback and cleared by the confirm button.
     */
    var editIndex = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.album_activity)
        initUI()
        initRecycleView()
        var now = getNow()
        println(now)

        //点击确认按钮
        confirm_btn.setOnClickListener(object : View.OnClickListener {
            // The input box is hidden before the -1 check, so confirming with no pending edit
            // still closes it.
            override fun onClick(p0: View?) {
                //隐藏输入框
                edit_title_view.visibility = View.INVISIBLE
                if (editIndex == -1) {
                    return
                }
                // The bounds check guards against the list having shrunk since the edit began.
                if (editIndex < albums.size) {
                    var selectAlbum = albums[editIndex]
                    // An empty input is saved as this default name rather than an empty title.
                    var title = "未命名"
                    if (edit_title_et.text.length > 0) {
                        title = edit_title_et.text.toString()
                    }
                    selectAlbum.name = title
                    // The whole list is serialized again, not only the renamed album, so the file
                    // always mirrors albums.
                    var o = SaveAlbumList()
                    o.data = albums
                    var file = File(albums_json_path + "/SaveAlbumList.json")
                    if (!file.exists()) {
                        file.createNewFile()
                    }
                    var s = Gson().toJson(o)
                    file.writeText(s)

                    //更新TableView
                    var table_View = findViewById<RecyclerView>(R.id.recycle_view)
                    // Goes through the wrapping adapter, so the footer is refreshed along with the
                    // album cells.
                    table_View.adapter?.notifyDataSetChanged()
                }

                //取消编辑状态
                editIndex = -1

            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so changes saved by the screen opened through "open" show up when
        // the user returns.
        initData()

    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initUI() {
        // KitKat only gets a translucent status bar; Lollipop and later clear that flag and draw a
        // transparent bar themselves while the layout extends beneath it.
        if (hasKitKat() && !hasLollipop()) {
            //透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        } else if (hasLollipop()) {
            val window = window
            // 清除透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On M and later this replaces the earlier flags, dropping LAYOUT_STABLE and adding
            // dark status-bar icons over the light background.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        var titlebar = findViewById<TitleBar>(R.id.titlebar);

        titlebar.apply {
            setBackgroundColor(Color.parseColor("#0064b4ff"))
            setTitleColor(UIColor.titleMainText)
            setLeftVisible(true)
            setLeftText("返回")
            setTitleColor(Color.parseColor("#0487FF"))
            setLeftTextColor(Color.parseColor("#0487FF"))
            setLeftImageResource(R.drawable.back_icon_blue)
            setTitle("拍加相册")

            setDividerColor(Color.TRANSPARENT)
            setLeftClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    finish()
                }
            })
            setActionTextColor(Color.parseColor("#007aff"))
            // The button's own text is the edit state: "编辑" means not editing, and tapping it
            // switches to "完成" and turns on the delete and rename markers in every cell.
            addAction(object : TitleBar.TextAction("编辑") {
                override fun performAction(v: View?) {
                    var textv = v as TextView?;

                    if (textv != null) {
                        if (textv.text == "完成") {
                            textv.text = "编辑"
                            //准备拿到TableView
                            ((this@AlbumActivity.findViewById<RecyclerView>(R.id.recycle_view).adapter as HeaderViewAdapter).adapter as MyAdapter).isEdit = false

                            this@AlbumActivity.findViewById<RecyclerView>(R.id.recycle_view).adapter?.notifyDataSetChanged()
                        } else {
                            textv.text = "完成"
                            //准备拿到TableView
                            ((this@AlbumActivity.findViewById<RecyclerView>(R.id.recycle_view).adapter as HeaderViewAdapter).adapter as MyAdapter).isEdit = true

                            this@AlbumActivity.findViewById<RecyclerView>(R.id.recycle_view).adapter?.notifyDataSetChanged()
                        }
                    } else {
                        println("no textview")
                    }
                }
            })
        }

        val constraintSet = ConstraintSet()
        // ConstraintSet.clone throws if any child lacks an id, so children without one get a
        // generated id first.
        for (v in findViewById<ConstraintLayout>(R.id.view).children) {
            if (v.id == View.NO_ID) {
                v.id = View.generateViewId()
            }
        }
        constraintSet.clone(findViewById<ConstraintLayout>(R.id.view))
        // The title bar's top margin is getNativeBarHeight(), because content is laid out behind
        // the status bar.
        constraintSet.connect(titlebar.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, getNativeBarHeight())
        constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.view))
    }

    /**
     * Creates the directory and an empty file on first run. An empty file returns early, leaving
     * albums as it is and the list visibility unchanged.
     */
    private fun initData() {
        var gson = Gson()
        var saveAlbumList = SaveAlbumList();
        var file = File(albums_json_path)
        if (!file.exists()) {
            file.mkdirs()
        }
        file = File(albums_json_path + "/SaveAlbumList.json")
        if (!file.exists()) {
            file.createNewFile()
        }
        if (file.exists()) {
            var content = file.readText();
            if (content.isEmpty()) {
                return
            }

            // The whole file is parsed at once; malformed JSON would throw here rather than be
            // skipped.
            saveAlbumList = gson.fromJson(content, SaveAlbumList::class.java)
        } else {
            return
        }

        // The parsed list replaces albums and is passed to setData, so the activity and adapter
        // hold one shared list from here on.
        albums = saveAlbumList.data
        //准备拿到TableView
        var table_View = findViewById<RecyclerView>(R.id.recycle_view)
        ((table_View.adapter as HeaderViewAdapter).adapter as MyAdapter).apply {
            setData(albums)
            this.notifyDataSetChanged()
        }
        table_View.visibility = View.VISIBLE
        println("initData()-->");
        println(albums)
    }

    /**
     * Binds albums to grid cells and reports taps through listener as an action string plus
     * position; it does not change the data itself.
     */
    inner class MyAdapter(private val myDataset: ArrayList<Album>) : RecyclerView.Adapter<MyAdapter.MyViewHolder>() {
        var isEdit = false
        private var itemCount = 0
        /**
         * Cell views are looked up once per holder through the synthetic view properties of
         * album_activity_recycle_cell.
         */
        inner class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
            var cover: ImageView = view.iv
            var mianTitle = view.title
            var subTitle = view.sub_title
            var delBtn = view.del_btn
            var editable_iv = view.editable_iv
        }
        /**
         * Receives "del", "open" or "edit" with the bound position; a null listener makes taps do
         * nothing.
         */
        var listener: ((String, Int) -> Unit)? = null

        fun setMyListener(listener: ((String, Int) -> Unit)) {
            this.listener = listener;

        }
        var datas = arrayListOf<Album>()
        private var editIndex = -1
        init {
            datas = myDataset
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.album_activity_recycle_cell, parent, false)
            return MyViewHolder(view)
        }

        /**
         * The edit markers are set before the bounds check, so recycled cells always match the
         * current isEdit value.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            if (!this.isEdit) {
                holder.delBtn.visibility = View.INVISIBLE
                holder.editable_iv.visibility = View.INVISIBLE
            } else {
                holder.delBtn.visibility = View.VISIBLE
                holder.editable_iv.visibility = View.VISIBLE
            }
            if (position > datas.size - 1) {
                return

            }
            //显示封面
            if (datas[position].datas.size > 0) {
                // The first photo's path is used as the cover.
                Glide.with(this@AlbumActivity).load(datas[position].datas.first().path).into(holder.cover)
            } else {
                // An album with no photos shows the placeholder, not a recycled cell's image.
                holder.cover.setImageResource(R.drawable.ic_empty_album)
            }

            //主标题
            holder.mianTitle.text = datas[position].name
            //子标题
            holder.subTitle.text = "共${datas[position].datas.size}张照片"
            holder.cover.isClickable = true
            holder.delBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    println("p->" + position)
                    // The position captured at bind time is sent, so the receiver must look it up
                    // in the same albums list.
                    this@MyAdapter.listener?.invoke("del", position)

                }
            })
            holder.cover.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    this@MyAdapter.listener?.invoke("open", position)

                }
            })
            holder.mianTitle.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // Tapping a title only requests a rename while edit mode is on.
                    if (!this@MyAdapter.isEdit) {
                        return
                    }
                    this@MyAdapter.listener?.invoke("edit", position)
                }
            })


        }

        /**
         * The count covers only albums; HeaderViewAdapter adds the footer on top of it.
         */
        override fun getItemCount() = datas.size
        fun setData(data: ArrayList<Album>) {
            this.datas = data
        }

        fun setEditIndex(editIndex: Int) {
            this.editIndex = editIndex
        }
    }

    fun initRecycleView() {
        val mLayoutManager = GridLayoutManager(this, 2)
        var myAdapter = MyAdapter(albums)

        // Dispatches on the action string; each branch indexes albums with i, which matches the
        // adapter's position because both share one list.
        myAdapter.setMyListener {
            action: String, i: Int ->run {
            println("i->" + i)

            if (action == "open") {
                // The album travels to the next screen as JSON in the "album" extra rather than as
                // an object reference.
                var intent = Intent(this, AlbumInsideActivity().javaClass)
                var o = albums[i]

                var s = Gson().toJson(o)
                intent.putExtra("album", s)
                Tools.startActivityForResult(false, this, intent)
            }

            if (action == "edit") {
                // The index is kept in the activity so the confirm button knows which album to
                // rename; the input is prefilled with its current name.
                editIndex = i
                var editAdapter = (findViewById<RecyclerView>(R.id.recycle_view).adapter as HeaderViewAdapter).adapter as MyAdapter
                editAdapter.setEditIndex(editIndex)
                //notifyData
                editAdapter.notifyDataSetChanged()

                edit_title_view.visibility = View.VISIBLE
                edit_title_et.setText(albums[i].name, TextView.BufferType.EDITABLE)
            }

            if (action == "del") {
                var delDialog = AlertDialog.Builder(this@AlbumActivity)
                delDialog.setTitle("删除此相册")
                delDialog.setMessage("真的要删除此相册吗？")
                delDialog.setPositiveButton("删除", object : DialogInterface.OnClickListener {
                    override fun onClick(p0: DialogInterface?, p1: Int) {
                        var n = i
                        println("n->" + n)
                        println("l->" + albums.size)
                        // Only the confirming button removes the album; "取消" leaves the list and
                        // the file untouched.
                        albums.removeAt(n)
                        runOnUiThread {
                            findViewById<RecyclerView>(R.id.recycle_view).adapter?.notifyDataSetChanged()
                        }
                        //update file
                        var o = SaveAlbumList()
                        // The file is rewritten after the removal so that the next initData does
                        // not bring the album back.
                        o.data = albums
                        var file = File(albums_json_path + "/SaveAlbumList.json")
                        if (!file.exists()) {
                            file.createNewFile()
                        }
                        var s = Gson().toJson(o)
                        file.writeText(s)
                        println(s)

                    }
                })
                delDialog.setNegativeButton("取消", object : DialogInterface.OnClickListener {
                    override fun onClick(p0: DialogInterface?, p1: Int) {

                    }
                })
                runOnUiThread {
                    delDialog.show()
                }
            }
        }
        }
        // Wrapping adds a footer below the albums, so adapter positions in the RecyclerView also
        // count that footer.
        var adapter = HeaderViewAdapter(myAdapter)
        val mFooterView = LayoutInflater.from(this).inflate(R.layout.empty_recycle_view_footer_view, null, false)
        adapter.addFooterView(mFooterView)

        findViewById<RecyclerView>(R.id.recycle_view).apply {
            setHasFixedSize(true)
            layoutManager = mLayoutManager
            setAdapter(adapter)
            addItemDecoration(EvenItemDecoration(dp2px(10f), 2))
        }

    }

    /**
     * Gives every column the same width and the same gaps. Each item's left+right sum is avg =
     * (column+1)*space/column. With space 10 and 2 columns, avg is 15: column 0 gets left 10 and
     * right 5, and column 1 gets left 5 and right 10. That leaves 10 at each outer edge and 10
     * between the columns.
     */
    inner class EvenItemDecoration (private val space: Int, private val column: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // This is the position in the wrapping adapter, so the footer receives offsets as
            // well.
            val index = parent.getChildAdapterPosition(view) // 获取view 在adapter中的位置。
            val fenzi = (column + 1) * space // 分子
            val fenmu = column // 分母
            // Integer division truncates when (column+1)*space is not a multiple of column, e.g.
            // space 11 with 2 columns gives 16, not 16.5.
            val avg = fenzi / fenmu // 平均
            outRect.left = space * (index % column + 1) - (index % column) * avg
            outRect.right = avg * (index % column + 1) - (index % column + 1) * space
            // 不是第一行，都设置一个上面的间距
            if(index >= column){
                // Only rows after the first get a top gap, so the first row sits flush under the
                // grid's top edge.
                outRect.top = space
            }
        }
    }
}
