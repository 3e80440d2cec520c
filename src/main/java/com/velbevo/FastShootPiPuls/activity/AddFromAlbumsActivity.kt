/*
 * Lets the user pick photos from saved albums and returns them as JSON to the calling screen.
 * Albums are read from a JSON file into a two-column grid. Each cell can select its whole album,
 * or open a fragment where single photos are picked. `selects_list` holds each cell's state and is
 * shared by reference with the adapter. `selected_albums` and `selects_photos` are merged without
 * duplicates into `total_selects`, which `end()` serialises as the result.
 */
package com.velbevo.FastShootPiPuls.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.donkingliang.headerviewadapter.adapter.HeaderViewAdapter
import com.google.gson.Gson
import com.velbevo.FastShootPiPuls.Album
import com.velbevo.FastShootPiPuls.Photo
import com.velbevo.FastShootPiPuls.R
import com.velbevo.FastShootPiPuls.SaveAlbumList
import com.velbevo.FastShootPiPuls.fragment.SelectAlbumInsideFragment
import com.velbevo.FastShootPiPuls.ui.TitleBar

import java.io.File

class AddFromAlbumsActivity : NavigationActivity() {
    /**
     * Reassigned by initData to the list parsed from JSON; index i here matches index i in
     * selects_list and the adapter position.
     */
    var albums = ArrayList<Album>()

    /**
     * One entry per album, created in initData. The adapter holds this same list after setSelect,
     * so in-place changes here are what onBindViewHolder reads.
     */
    private var selects_list = ArrayList<Pair<Boolean, Int>>() // true：关注，累计

    var selects_photos = ArrayList<Photo>()//单选的photos

    var total_selects = ArrayList<Photo>()//单选的photos总和！合集中已经去重

    private lateinit var select_icon_before: Drawable
    private lateinit var select_icon_after: Drawable

    private var isFragmentShowed = false

    private var selectAlbumInsideFragment: SelectAlbumInsideFragment? = null

    /**
     * Albums whose whole-album flag is on, kept in the order they were toggled; removal matches by
     * id.
     */
    private var selected_albums = ArrayList<Album>()

    /**
     * initRecycleView must run before initData, because initData fetches the adapter from the
     * RecyclerView and casts it. The two lateinit icons are assigned before onCreate returns,
     * which is before the first layout pass binds a cell.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_from_albun_activity)
        initUI()
        initRecycleView()
        initData()
        select_icon_before = resources.getDrawable(R.drawable.select_btn_icon_before, null)
        select_icon_after = resources.getDrawable(R.drawable.select_btn_icon_after, null)

        findViewById<Button>(R.id.confirm_select_btn).setOnClickListener { end() }
    }

    /**
     * Makes sure the directory and the JSON file exist, then loads them. A freshly created or
     * empty file is skipped, so albums and selects_list stay empty and the grid shows only the
     * footer.
     */
    private fun initData() {

        val gson = Gson()

        //读取JSON： 导入的相册
        val SaveAlbumList = com.velbevo.FastShootPiPuls.SaveAlbumList()
        val albumList_json_file = File("${albums_json_path}")
        if (!albumList_json_file.exists()) {
            // mkdirs treats the path as a directory; the JSON file is created inside it on the
            // next lines.
            albumList_json_file.mkdirs()
        }
        val albumList_json_file_js = File("${albums_json_path}/SaveAlbumList.json")
        if (!albumList_json_file_js.exists()) {
            albumList_json_file_js.createNewFile()
        }
        if (albumList_json_file_js.exists()) {
            var albumList_json = albumList_json_file_js.readText()
            if (!albumList_json.isEmpty()) {
                val SaveAlbumList = gson.fromJson(albumList_json, SaveAlbumList::class.java)//json list -》 AlbumList obj
                // Replaces the list handed to MyAdapter at construction, so setData must point the
                // adapter at the new list too.
                albums = SaveAlbumList.data
                //刷新数据
                val adapter =
                    (findViewById<RecyclerView>(R.id.recycle_view).adapter as HeaderViewAdapter).adapter as MyAdapter
                adapter.setData(albums)
                adapter.notifyDataSetChanged()

                // Builds exactly one (false, 0) entry per album, so selects_list and albums have
                // equal sizes. The handlers below index both with the same position.
                albums.forEach {
                    selects_list.add(Pair(false, 0))//全部默认不选
                }
                adapter.setSelect(selects_list)
            }


        }
    }

    /**
     * 初始化RecyclerView
     */
    fun initRecycleView() {
        val layoutManager = GridLayoutManager(this, 2)
        val mAdapter = MyAdapter(albums)
        // The adapter reports a cell position with a code. "select" toggles whole-album selection;
        // "open" shows the per-photo picker for that album.
        mAdapter.setMyListener { code, index ->
            println("i->$index")
            when (code) {
                "select" -> {
                    //取出选择状态状态
                    val adapter =
                        (findViewById<RecyclerView>(R.id.recycle_view).adapter as HeaderViewAdapter).adapter as MyAdapter
                    var selectState = selects_list[index].first //true 已选择
                    selectState = !selectState
                    // Keeps the photo count (second) and flips only the whole-album flag. For
                    // example, (false, 3) becomes (true, 3), and the cell then shows "全" instead
                    // of 3.
                    selects_list[index] = Pair(selectState, selects_list[index].second)
                    //设置选择状态
                    adapter.setSelect(selects_list)
                    //刷新单元
                    adapter.notifyItemChanged(index)
                    // Called after the toggle is stored, because handleSelectAlbums reads the new
                    // flag to decide whether to add or remove the album.
                    handleSelectAlbums(index)

                }
                "open" -> {
                    if (selectAlbumInsideFragment != null)
                        selectAlbumInsideFragment = null
                    // A fresh fragment every time, with the album position passed as the "index"
                    // argument.
                    selectAlbumInsideFragment = SelectAlbumInsideFragment()
                    val bundle = Bundle()
                    bundle.putInt("index", index)
                    selectAlbumInsideFragment?.arguments = bundle
                    replaceCard(selectAlbumInsideFragment)
                    isFragmentShowed = true
                }
            }
        }
        // Wraps MyAdapter so a footer view can be appended. That is why the code elsewhere unwraps
        // `.adapter as MyAdapter` to reach the real adapter.
        val mHeaderAdapter = HeaderViewAdapter(mAdapter)
        mHeaderAdapter.addFooterView(
            LayoutInflater.from(this)
                .inflate(R.layout.empty_recycle_view_footer_view, null, false)
        )
        findViewById<RecyclerView>(R.id.recycle_view).apply {
            setHasFixedSize(true)
            setLayoutManager(layoutManager)
            setAdapter(mHeaderAdapter)
            // Spacing is converted with dp2px; with 2 columns, EvenItemDecoration gives equal
            // outer margins and gaps.
            addItemDecoration(EvenItemDecoration(dp2px(10F), 2))

        }

    }

    /**
     * Updates selected_albums from the toggled flag, then rebuilds total_selects. It puts the
     * photos of every selected album first, then the single-picked photos, and removes duplicates
     * by Photo equality. Example: an album with photos A and B, plus single picks B and C, gives
     * [A, B, C] and the label shows 3.
     */
    private fun handleSelectAlbums(index: Int) {

        val selectState = selects_list[index].first
        val album = albums[index]
        if (selectState) {
            selected_albums.add(album)
        } else {
            for (i in 0 until selected_albums.size) {
                if (selected_albums[i].id == album.id) {
                    selected_albums.removeAt(i)
                    break
                }
            }

        }
        var temp = ArrayList<Photo>()
        selected_albums.forEach {
            it.datas.forEach {
                temp.add(it)
            }
        }
        temp.addAll(selects_photos)
        // distinct() keeps the first occurrence, so album order wins over single-pick order.
        val temp_distinct = temp.distinct()
        total_selects.clear()
        total_selects.addAll(temp_distinct)
        findViewById<TextView>(R.id.selected_photos_tv).text = "已经选择 ${temp_distinct.size} 张"

    }

    /**
     * Called for one picked photo; recomputes the same merged total as handleSelectAlbums. Adding
     * the same photo twice still counts once in the label, though selects_photos keeps both.
     */
    fun addPhotoFromAlbum(p: Photo) {
        selects_photos.add(p)
        var temp = ArrayList<Photo>()
        selected_albums.forEach {
            it.datas.forEach {
                temp.add(it)
            }
        }
        temp.addAll(selects_photos)
        val temp_distinct = temp.distinct()
        total_selects.clear()
        total_selects.addAll(temp_distinct)
        findViewById<TextView>(R.id.selected_photos_tv).text = "已经选择 ${temp_distinct.size} 张"

    }

    /**
     * Removes only the first single pick with the same path, then recomputes the merged total. A
     * photo that also belongs to a selected album stays counted.
     */
    fun removePhotoFromAlbum(p: Photo) {
        for (i in 0 until selects_photos.size) {
            if (selects_photos[i].path == p.path) {
                selects_photos.removeAt(i)
                break
            }
        }
        var temp = ArrayList<Photo>()
        selected_albums.forEach {
            it.datas.forEach {
                temp.add(it)
            }
        }
        temp.addAll(selects_photos)
        val temp_distinct = temp.distinct()
        total_selects.clear()
        total_selects.addAll(temp_distinct)
        findViewById<TextView>(R.id.selected_photos_tv).text = "已经选择 ${temp_distinct.size} 张"
    }


    /**
     * 标记关注相册的大小
     */
    fun setSelectNumAtCell(index: Int, count: Int) {
        if (index > selects_list.size - 1)
            return
        selects_list[index] = Pair(selects_list[index].first, count)
        //刷新数据
        val adapter =
            (findViewById<RecyclerView>(R.id.recycle_view).adapter as HeaderViewAdapter).adapter as MyAdapter
        adapter.setSelect(selects_list)
        adapter.notifyItemChanged(index)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initUI() {
        //沉浸式状态栏：
        if (hasKitKat() && !hasLollipop()) {
            // Translucent status bar only for the KitKat range; Lollipop and later take the branch
            // below instead.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        } else if (hasLollipop()) {
            val window = window
            window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            )
            val decorView = window.decorView
            val option = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            decorView.systemUiVisibility = option
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This assignment replaces the flags set in the Lollipop branch. From M on, only
            // fullscreen layout and dark status-bar icons remain.
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;//状态栏黑色字体
        }
        val titlebar = findViewById<TitleBar>(R.id.title_bar)
        // Eight hex digits are read as AARRGGBB, so the 00 alpha makes the title bar background
        // fully transparent.
        titlebar.setBackgroundColor(Color.parseColor("#0064b4ff"))
        titlebar.setTitleColor(Color.BLACK)
        titlebar.setActionTextColor(Color.parseColor("#007aff"))
        titlebar.setLeftVisible(true)
        titlebar.setLeftText("返回")
        titlebar.setLeftTextColor(Color.parseColor("#0487FF"))
        titlebar.setLeftImageResource(R.drawable.back_icon_blue)
        titlebar.setTitle("拍加相册")
        titlebar.setDividerColor(Color.TRANSPARENT)
        titlebar.setLeftClickListener {
            end()
        }
        //动态设置链接（解决顶边框）：解决方法连接失败 兼容
        val mCS = ConstraintSet()
        val view = findViewById<ConstraintLayout>(R.id.view)
        // ConstraintSet.clone throws if any child of the ConstraintLayout has no id, so ids are
        // generated first.
        for (v in view.children) {
            if (v.id == View.NO_ID) {
                v.id = View.generateViewId()
            }
        }
        mCS.clone(findViewById<ConstraintLayout>(R.id.view))
        // Because content is laid out under the status bar, the title bar is pinned to the parent
        // top with a margin of nativeBarHeight.
        mCS.connect(titlebar.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, getNativeBarHeight())
        mCS.applyTo(findViewById(R.id.view))
    }


    /**
     * The fragment is added on top of the grid, not swapped in, and stays until hideCard removes
     * it. Null is ignored.
     */
    fun replaceCard(fragment: Fragment?) {

        if (fragment == null)
            return
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left)
        transaction.add(R.id.card_content, fragment, "selectAlbumInsideFragment")
        transaction.commit()
    }

    /**
     * Removes the fragment held in selectAlbumInsideFragment and clears the flag that
     * onBackPressed checks. The field itself stays set until the next "open".
     */
    fun hideCard() {
        if (selectAlbumInsideFragment == null)
            return
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(0, R.anim.out_to_right)
        transaction.remove(selectAlbumInsideFragment!!)
        transaction.commit()
        isFragmentShowed = false
    }

    /**
     * While the album fragment is shown, Back is handed to its finish(); otherwise it returns the
     * current selection, exactly like the confirm button.
     */
    override fun onBackPressed() {
        if (isFragmentShowed) {
            selectAlbumInsideFragment?.finish()
        } else
            end()
    }

    /**
     * Wraps total_selects in an Album built with -1, serialises it with Gson under the "data"
     * extra, and returns RESULT_SELECT_FINISH. Closing by any path in this class therefore always
     * delivers the selection, even when it is empty.
     */
    private fun end() {
        val result = com.velbevo.FastShootPiPuls.Album(-1)
        result.datas = total_selects
        val res = Gson().toJson(result)
        val intent = Intent()
        intent.putExtra("data", res)
        setResult(RESULT_SELECT_FINISH, intent)
        finish()
    }


    /**
     * Binds album cells; selection state comes from selectList and clicks are forwarded to
     * listener by position.
     */
    inner class MyAdapter(private val myDataset: ArrayList<Album>) :
        RecyclerView.Adapter<MyAdapter.MyViewHolder>() {

        var datas: ArrayList<Album> = myDataset
        var selectList = ArrayList<Pair<Boolean, Int>>()//true:选择状态 int：累计

        var isEdit = false

        private var itemCount = 0

        fun setMyListener(listener: (code: String, id: Int) -> Unit) {
            this.listener = listener
        }

        var listener: ((code: String, id: Int) -> Unit)? = null

        // Create new views (invoked by the layout manager)
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val v =
                LayoutInflater.from(parent.context).inflate(R.layout.new_album_select_cell, parent, false)
            return MyViewHolder(v)
        }

        // Replace the contents of a view (invoked by the layout manager)
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            //选择按钮
            //处理全部选择按钮状态
            if (position <= selectList.size - 1 && selectList.size > 0) {//全选/单独选择状态！
                // Both guards above are needed because selectList is empty until initData fills
                // it. Without a matching entry, the icon and count label keep whatever the
                // recycled view last showed.
                val icon = if (selectList[position].first) select_icon_after else select_icon_before
                holder.selectBtn.setCompoundDrawablesWithIntrinsicBounds(
                    icon,
                    null,
                    null,
                    null
                )
                // The whole-album flag wins over the count: a selected album shows "全" even if a
                // count is stored.
                if (selectList[position].first) {
                    holder.select_count_tv.visibility = View.VISIBLE
                    holder.select_count_tv.text = "全"
                } else if (selectList[position].second > 0) {
                    holder.select_count_tv.visibility = View.VISIBLE
                    holder.select_count_tv.text = "${selectList[position].second}"
                } else {
                    holder.select_count_tv.visibility = View.INVISIBLE
                }
            }
            if (position > datas.size - 1)
                return
            // The cover is the first photo's path; an empty album shows the placeholder, not a
            // recycled cell's image.
            if (datas[position].datas.size > 0)
                Glide.with(this@AddFromAlbumsActivity)
                    .load(datas[position].datas.first().path)
                    .into(holder.cover)
            else
                holder.cover.setImageResource(R.drawable.ic_empty_album)
            holder.mianTitle.text = datas[position].name
            holder.subTitle.text = "(${datas[position].datas.size})"
            holder.cover.isClickable = true
            holder.selectBtn.setOnClickListener {
                println("p->$position")
                listener?.invoke("select", position)
            }
            holder.cover.setOnClickListener {
                // A wholly selected album cannot be opened for single-photo picking.
                if (selectList[position].first)//被选择的
                    return@setOnClickListener
                listener?.invoke("open", position)
            }

        }

        // Return the size of your dataset (invoked by the layout manager)
        override fun getItemCount(): Int {
            return datas.size
        }

        fun setData(data: ArrayList<Album>) {
            this.datas = data
        }

        fun setSelect(data: ArrayList<Pair<Boolean, Int>>) {
            this.selectList = data
        }

        inner class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
            var cover: ImageView = view.findViewById(R.id.iv)
            var mianTitle: TextView = view.findViewById(R.id.main_title)
            var subTitle: TextView = view.findViewById(R.id.sub_title)
            var selectBtn: Button = view.findViewById(R.id.select_btn)
            var select_count_tv = view.findViewById<TextView>(R.id.select_count_tv) //全：全选 数字：打几个钩
        }
    }

    /**
     * Splits (column + 1) * space of horizontal gap evenly. Each item gets eachSpace in total, and
     * both edges and gaps equal space. With space 30 and 2 columns: eachSpace 45; column 0 gets
     * left 30 and right 15; column 1 gets left 15 and right 30.
     */
    inner class EvenItemDecoration(private val space: Int, private val column: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            val n = column
            val totalSpace = (n + 1) * space // 列的总间隔
            // Integer division; with an odd space such as 25, eachSpace is 37 and the side offsets
            // become 25/12 and 13/24.
            val eachSpace = totalSpace / n // 每个子item占据的间隔
            val column = position % n
            outRect.left = space * (column + 1) - eachSpace * column
            outRect.right = eachSpace * (column + 1) - space * (column + 1)
            // Only rows after the first get a top gap, so the first row sits flush with the list
            // top.
            if (position >= n) {
                outRect.top = space
            }
        }

    }

}
