/*
 * Shows one album, passed as JSON in the "album" extra, as a vertical photo list, and lets the
 * user rename or delete photos or add more. onCreate parses the album into photoList, builds the
 * title bar and the list, wires the buttons, and then checks for photos whose files are gone. The
 * adapter holds the same ArrayList as photoList, so every change is made on that list, followed by
 * notifyDataSetChanged and saveAlbumData. editIndex carries the row being renamed from the list's
 * "edit" callback to the confirm button.
 */
package com.velbevo.FastShootPiPuls.activity

import android.annotation.SuppressLint
import android.content.Context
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
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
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
import com.velbevo.FastShootPiPuls.SaveAlbumList
import com.velbevo.FastShootPiPuls.UIColor
import com.velbevo.FastShootPiPuls.tools.Tools
import com.velbevo.FastShootPiPuls.ui.TitleBar

import java.io.File

class AlbumInsideActivity : NavigationActivity() {

    /**
     * The same instance is handed to MyAdapter, so removals and renames here are what the list
     * draws.
     */
    var photoList:ArrayList<Photo> = arrayListOf()
    private var title:String = "相册"
    /**
     * Stays -1 until onCreate parses the album; the add-photos button ignores clicks while it is
     * -1.
     */
    private var albumId:Int = -1
    /**
     * Row index set by the list's "edit" action and read by the confirm button; null means no
     * rename has been started.
     */
    var editIndex:Int? = null

    /**
     * 初始化view以及传入的数据
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.album_inside_activity)

        //data
        val strAlbum = this.intent.getStringExtra("album") ?: ""
        // With no album there is nothing to show, so the activity closes and returns before any
        // view or list setup runs.
        if(strAlbum.isEmpty())
        {
            Toast.makeText(this, "无此相册", Toast.LENGTH_LONG).show()
            finish()
            return
        }
        // The album supplies the photo list, the title bar text and the id used to find this album
        // again when saving.
        val album = Gson().fromJson(strAlbum, Album::class.java)
        this.photoList = album.datas
        this.title = album.name
        this.albumId = album.id

        //UI
        this.initUI()

        //data manager
        this.initRecycleView()

        // Confirm hides the rename overlay, then renames the pending row. For example, with
        // editIndex 2 and an empty field, photoList[2].name becomes "未命名" before the list is
        // refreshed and saved.
        this.findViewById<Button>(R.id.confirm_title_btn).setOnClickListener {
            val baseEdit:ConstraintLayout = findViewById(R.id.base_edit)
            baseEdit.visibility = View.INVISIBLE

            editIndex?.let {
                val p = photoList[it]
                p.name = if (findViewById<EditText>(R.id.title_edittext).text.toString().isEmpty()) "未命名" else findViewById<EditText>(R.id.title_edittext).text.toString()
                val rv = findViewById<RecyclerView>(R.id.recycle_view)
                rv.adapter?.notifyDataSetChanged()
                println("ok")
                this.saveAlbumData()
            }
        }

        //添加照片
        this.findViewById<Button>(R.id.add_photos_btn).setOnClickListener {
            // Without an id the next screen could not tell which album to add to.
            if (albumId == -1)
                return@setOnClickListener

            // The next screen is told it is adding to album albumId; only a RESULT_CLOSE result
            // from it is acted on, in onActivityResult.
            val intent = Intent(this@AlbumInsideActivity, AddScenceWaySelectActivity().javaClass)
            intent.putExtra("shootType", "添加")
            intent.putExtra("albumID", albumId)
            Tools.startActivityForResult(false, this@AlbumInsideActivity, intent)
        }

        //检测照片是否还在
        checkPhotoisExist()

        // Tapping the overlay background closes it without changing any name.
        findViewById<ConstraintLayout>(R.id.base_edit).setOnClickListener{
            val baseEdit:ConstraintLayout = findViewById(R.id.base_edit)
            baseEdit.visibility = View.INVISIBLE
        }
    }

    /**
     * Tests each photo's path with File.exists and lists the names of the missing ones in a
     * dialog. Both the "自动删除" button and cancelling the dialog remove those records from
     * photoList, refresh the list and save the album. So once the dialog is dismissed either way,
     * the stored album no longer lists the missing files. Nothing is shown when every file exists
     * or the album is empty.
     */
    private fun checkPhotoisExist() {

        if (photoList.isEmpty())
        {
            return
        }
        var lostList = arrayListOf<Photo>()
        var lostIndexs = arrayListOf<Int>()
        for ((i,p) in photoList.withIndex())
        {
            // A photo counts as lost only when nothing exists at its stored path.
            val f = File(p.path)
            if (!f.exists())
            {
                lostList.add(p)
                lostIndexs.add(i)
            }
        }

        if (lostList.size>0)
        {
            val lostDialog = AlertDialog.Builder(this)
            lostDialog.setTitle("发现错误！")
            var message = "发现以下照片已经被删除：\n"
            for (p in lostList)
            {
                message += "-${p.name}\n"
            }
            message += "将删除已经不存在的照片记录。"
            lostDialog.setMessage(message)

            // Drops the collected lost entries from the shared list, then redraws and saves, so
            // the JSON on disk matches the screen.
            lostDialog.setNegativeButton("自动删除") { _: DialogInterface, _: Int ->

                photoList.removeAll(lostList)
                runOnUiThread {
                    findViewById<RecyclerView>(R.id.recycle_view).adapter?.notifyDataSetChanged()
                }
                this.saveAlbumData()

            }

            // Cancelling, by back or by a tap outside, does the same removal, so the lost records
            // are dropped in that case too.
            lostDialog.setOnCancelListener {
                photoList.removeAll(lostList)
                runOnUiThread {
                    findViewById<RecyclerView>(R.id.recycle_view).adapter?.notifyDataSetChanged()
                }
                this.saveAlbumData()
            }

            runOnUiThread {
                lostDialog.show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Photos shot from "添加照片" meanwhile are in the album's file, so this album is read
        // again into the list the adapter shows; saveAlbumData would write the old list back.
        val file = File("${albums_json_path}/SaveAlbumList.json")
        val str = if (file.exists()) file.readText() else ""
        if (str.isEmpty())
            return
        Gson().fromJson(str, SaveAlbumList::class.java).data.find { it.id == albumId }?.let {
            photoList.clear()
            photoList.addAll(it.datas)
            findViewById<RecyclerView>(R.id.recycle_view).adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Makes the status bar transparent with content drawn under it, styles the title bar, and then
     * pushes the title bar down by the native bar height so it sits below the status bar.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initUI() {

        //设置状态栏颜色
        if (hasKitKat() && !hasLollipop()) {
            this.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        } else if (hasLollipop()) {
            val window = this.window
            window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            )
            val decorView = window.decorView
            val option =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = option
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
        // On M and later this replaces the flags set above: LAYOUT_STABLE is dropped and the
        // light-status-bar flag is added, so status icons are dark.
        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M){
            this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        val titleBar: TitleBar = findViewById(R.id.title)
        // The eight-digit form is AARRGGBB with alpha 00, so the bar background is fully
        // transparent.
        titleBar.setBackgroundColor(Color.parseColor("#0064b4ff"))
        titleBar.setTitleColor(UIColor.titleMainText)
        titleBar.setLeftVisible(true)
        titleBar.setLeftText("返回")
        // Overrides the title colour set two lines above.
        titleBar.setTitleColor(Color.parseColor("#0487FF"))
        titleBar.setLeftTextColor(Color.parseColor("#0487FF"))
        titleBar.setLeftImageResource(R.drawable.back_icon_blue)
        titleBar.setTitle("${this.title}")

        titleBar.setDividerColor(Color.TRANSPARENT)

        titleBar.setLeftClickListener {
            finish()
        }


        val cs = ConstraintSet()

        var baseCS = findViewById<ConstraintLayout>(R.id.view)
        // ConstraintSet.clone throws if any child of the layout lacks an id, so views without one
        // get a generated id first.
        for (v in baseCS.children)
        {
            if(v.id == View.NO_ID)
            {
                v.id = View.generateViewId()
            }
        }

        cs.clone(findViewById<ConstraintLayout>(R.id.view))

        // The title bar's top is tied to the parent top, with a margin equal to
        // getNativeBarHeight(), because the content now extends under the status bar.
        cs.connect(titleBar.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, getNativeBarHeight())
        cs.applyTo(findViewById(R.id.view))
    }

    /**
     * 构建照片列表
     */
    fun initRecycleView(){

        // Builds the adapter over photoList and routes its callbacks by action name, with p as the
        // row index. The adapter is then wrapped in HeaderViewAdapter with a footer view, and the
        // wrapper becomes the RecyclerView's adapter.
        val context = this
        val rv = context.findViewById<RecyclerView>(R.id.recycle_view)

        // use a linear layout manager
        val viewManager = LinearLayoutManager(context)
        viewManager.orientation = LinearLayoutManager.VERTICAL

        //MyAdapter
        val myAdapter = MyAdapter(photoList)
        myAdapter.setMyListener{ t, p ->

            //p即为index
            when(t)
            {
                //deletePhotoFormAlbum
                "del"->{
                    // Nothing is removed until the user confirms. "删除" removes row p, redraws and
                    // saves, and "取消" leaves the list as it is.
                    val dialog = AlertDialog.Builder(this@AlbumInsideActivity)
                    dialog.setTitle("删除此照片")
                    dialog.setMessage("真的要删除此照片吗？")
                    dialog.setPositiveButton("删除") { d:DialogInterface,w:Int ->

                        this.photoList.removeAt(p)
                        runOnUiThread {
                            findViewById<RecyclerView>(R.id.recycle_view).adapter?.notifyDataSetChanged()
                        }
                        this.saveAlbumData()
                    }
                    dialog.setNegativeButton("取消") { d:DialogInterface,w:Int -> }

                    runOnUiThread {
                        dialog.show()
                    }
                }

                "edit"->{
                    //弹出修改文字

                    findViewById<EditText>(R.id.title_edittext).requestFocus()

                    // Focuses the title field and asks for the keyboard, records which row is
                    // being renamed, and then shows the overlay whose confirm button applies the
                    // new name.
                    val imm =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(
                        findViewById(R.id.title_edittext),
                        InputMethodManager.SHOW_IMPLICIT
                    )
                    this.editIndex = p
                    // Prefilled with this photo's name, so an untouched confirm keeps it.
                    findViewById<EditText>(R.id.title_edittext).setText(photoList[p].name, TextView.BufferType.EDITABLE)

                    val baseEdit:ConstraintLayout = findViewById(R.id.base_edit)
                    baseEdit.visibility = View.VISIBLE

                }

            }

        }

        // rv.adapter is this wrapper, so the notifyDataSetChanged calls in this class go through
        // it rather than straight to myAdapter.
        val headerAndFooterWrapper = HeaderViewAdapter(myAdapter)

        val emptyView = LayoutInflater.from(context).inflate(R.layout.empty_recycle_view_footer_view,null,false)
        headerAndFooterWrapper.addFooterView(emptyView)

        rv.setHasFixedSize(true)
        rv.layoutManager = viewManager
        rv.adapter = headerAndFooterWrapper
        // Every item gets a bottom gap of 10dp, converted to pixels.
        rv.addItemDecoration(EvenItemDecoration(dp2px(10F), 2))
    }

    /**
     * 保存相册信息
     */
    fun saveAlbumData(){
        // Rewrites the whole album list file, swapping in photoList for the entry whose id equals
        // albumId. For example, with stored ids [3, 7] and albumId 7, data[1].datas is replaced
        // and the loop stops. If the file is missing or empty, or holds no albums, it returns
        // without writing; if no id matches, the parsed list is written back unchanged.
        val gson = Gson()

        val file = File("${albums_json_path}/SaveAlbumList.json")

        if (!file.exists())
        {
            return
        }
        val str = file.readText()

        if(str.isEmpty())
            return

        val saveAlbumList = gson.fromJson(str, SaveAlbumList::class.java)
        if(saveAlbumList.data.size == 0)
            return
        for((i,albumForList) in saveAlbumList.data.withIndex())
        {
            if(albumForList.id == this.albumId)
            {
                saveAlbumList.data[i].datas = photoList
                break
            }

        }

        val saveStr = gson.toJson(saveAlbumList)

        file.writeText(saveStr)
    }



    /**
     * A RESULT_CLOSE from the add-photo flow is passed on to this activity's caller, and this
     * screen closes too.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_CLOSE) {
            setResult(RESULT_CLOSE)
            finish()
        }
    }

    /**
     * 照片列表
     */
    inner class MyAdapter(private val myDataset: ArrayList<Photo>) :
        RecyclerView.Adapter<MyAdapter.MyViewHolder>() {



        /**
         * Same list object as myDataset, and so the same as the activity's photoList.
         */
        var datas: ArrayList<Photo> = arrayListOf()
        init {
            datas = myDataset
        }

        inner class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

            var cover = view.findViewById<ImageView>(R.id.cover_img)
            var mianTitle = view.findViewById<TextView>(R.id.mian_title)
            var delBtn = view.findViewById<Button>(R.id.del_btn)

        }

        /**
         * Called with an action name, "del" or "edit", and the bound row position.
         */
        var listener:((String,Int)->Unit)? = null
        fun setMyListener(listener:((String,Int)->Unit))
        {
            this.listener = listener
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyAdapter.MyViewHolder {
            return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.album_inside_recycle_cell, parent, false))
        }

        override fun onBindViewHolder(holder: AlbumInsideActivity.MyAdapter.MyViewHolder, position: Int) {
            // Only positions inside datas are filled in; other positions are left as they are.
            if(position <= datas.size - 1)
            {
                Glide.with(this@AlbumInsideActivity).load(datas[position].path).into(holder.cover)
                holder.mianTitle.text = datas[position].name
                // The click handlers capture the position at bind time; notifyDataSetChanged
                // rebinds the rows, so the captured positions follow the list after a removal.
                holder.delBtn.setOnClickListener{

                    println("p->${position}")

                    listener?.let { it("del", position) }
                }

                holder.mianTitle.setOnClickListener {
                    listener?.let { it("edit", position) }
                }

            }
        }

        override fun getItemCount(): Int {
            return datas.size
        }

    }

    /**
     * 列表项底部间距
     */
    class EvenItemDecoration(private val space: Int, private val column: Int) :
        RecyclerView.ItemDecoration() {
        /**
         * Sets only a bottom offset, so items are spaced vertically and have no side or top inset.
         */
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {

            outRect.bottom = space
        }
    }

}
