/*
 * Shows the photos of one album in a two-column grid and lets the user rename or delete them in an
 * edit mode. The album id comes from the "albumID" argument. initData loads that album's photo
 * list from a Gson-backed JSON file into photoList, and the adapter holds that same list object,
 * so changes to photoList appear after notifyDataSetChanged. The adapter reports "edit" and "del"
 * taps through a listener lambda, and the fragment answers with the rename panel or a confirm
 * dialog. After each change, saveAlbum writes the whole file back.
 */
package com.velbevo.FastShootPiPuls.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.velbevo.FastShootPiPuls.Photo
import com.velbevo.FastShootPiPuls.R
import com.velbevo.FastShootPiPuls.SaveAlbumList
import com.velbevo.FastShootPiPuls.activity.NavigationActivity
import com.velbevo.FastShootPiPuls.tools.Tools
import com.velbevo.FastShootPiPuls.ui.TitleBar

import java.io.File

class ShootAlbumFragment : Fragment() {
    private lateinit var _view: View
    private lateinit var recycle_view: RecyclerView;
    private var photoList = ArrayList<Photo>()
    /**
     * Position of the photo being renamed. The "edit" action sets it, and the OK button reads it.
     */
    private var editingIndex = 0;
    /**
     * Stays -1 until the arguments supply an id. saveAlbum matches albums in the file against this
     * value.
     */
    private var albumId = -1;
    /**
     * Directory of SaveAlbumList.json. initData and saveAlbum both build the file path from it.
     */
    val albums_json_path = Environment.getExternalStorageDirectory().absolutePath + "/paijiaDecorate"


    /**
     * Looks up the platform dimension "status_bar_height" by name. getIdentifier returns 0 when
     * the name is not found, which gives a height of 0.
     */
    fun getNativeBarHeight(): Int {
        val resourceId = resources.getIdentifier(
            "status_bar_height",
            "dimen", "android"
        )
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
    }

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        _view = inflater.inflate(R.layout.shoot_album_fragment, container, false)
        recycle_view = _view.findViewById(R.id.recycle_view)

        val title_bar_tb_card_sy = _view.findViewById<TitleBar>(R.id.title_bar_tb_card_sy)
        title_bar_tb_card_sy.setBackgroundColor(Color.parseColor("#0064b4ff"));
        title_bar_tb_card_sy.setTitleColor(Color.BLACK)
        title_bar_tb_card_sy.setLeftVisible(true)
        title_bar_tb_card_sy.setLeftText("返回")
        title_bar_tb_card_sy.setLeftTextColor(Color.parseColor("#0487FF"))
        title_bar_tb_card_sy.setLeftClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        title_bar_tb_card_sy.setLeftImageResource(R.drawable.back_icon_blue)
        title_bar_tb_card_sy.setTitle("相册")
        var actionView: TextView? = null
        title_bar_tb_card_sy.setActionTextColor(Color.parseColor("#0487FF"))
        actionView = title_bar_tb_card_sy.addAction(object : TitleBar.TextAction("编辑") {
            override fun performAction(view: View?) {
                // Flips edit mode on the adapter. notifyDataSetChanged rebinds every cell, so each
                // delete button and edit icon picks up the new visibility.
                with((recycle_view.adapter as MyAdapter)) {
                    isEdit = !isEdit
                    this.notifyDataSetChanged()
                }
                // actionView is only assigned after addAction returns, but the lambda captures the
                // variable, so it is set by the time the action is tapped. The label then swaps
                // between its two texts.
                if (actionView != null) {
                    actionView!!.text = if (actionView!!.text == "编辑") "完成" else "编辑"
                }
            }
        }) as TextView

        var cLayout = ConstraintSet()
        var frame = _view.findViewById<ConstraintLayout>(R.id.frame)

        // ConstraintSet.clone needs every child to have an id, so children without one get a
        // generated id first.
        frame.children.forEach { v: View? -> if (v!!.id == View.NO_ID) v.setId(View.generateViewId()) }
        cLayout.clone(frame)
        // Pins the title bar's top to the parent's top with a margin equal to the status bar
        // height, so the bar sits below the status bar.
        cLayout.connect(
            title_bar_tb_card_sy.id,
            ConstraintSet.TOP,
            ConstraintSet.PARENT_ID,
            ConstraintSet.TOP,
            getNativeBarHeight()
        )

        cLayout.applyTo(frame)

        val b = getArguments()
        // Without arguments, no data is loaded, no adapter is attached and the OK button gets no
        // handler.
        if (b != null) {
            var albumId = b.getInt("albumID");
            this.albumId = albumId;
            println(albumId);
            initData(albumId)
            initRecycleView()
            val editBtn = _view.findViewById<Button>(R.id.okBtn)
            val editTextView = _view.findViewById<EditText>(R.id.name_edit_text)
            editBtn.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // The rename panel is hidden first, so it closes even when the method returns
                    // early.
                    _view.findViewById<ConstraintLayout>(R.id.edit_view).setVisibility(View.INVISIBLE)
                    if (editingIndex == -1){
                        return;
                    }
                    var p = photoList.get(editingIndex)
                    // Empty input falls back to a default name. The field is then cleared for the
                    // next rename, and the change is persisted.
                    p.name = if (editTextView.text.toString().isEmpty()) "未命名" else editTextView.text.toString();
                    recycle_view.adapter?.notifyDataSetChanged()
                    editTextView.setText("", TextView.BufferType.EDITABLE)
                    saveAlbum()
                }
            })

        }


        return _view;
    }

    /**
     * Creates an empty file if none exists. A blank file leaves the default SaveAlbumList in
     * place. The first album whose id equals index donates its datas list by reference. The return
     * inside the inline forEach exits initData itself. If no id matches, photoList stays the empty
     * list.
     */
    private fun initData(index: Int) {
        // 创建一个 Gson 对象
        val gson = Gson()
        var albums = SaveAlbumList();
        var file = File("$albums_json_path/SaveAlbumList.json")
        if (!file.exists()) {
            file.createNewFile()
        }
        if (file.exists() && !file.readText().isEmpty()) {
            albums = gson.fromJson(file.readText(), SaveAlbumList::class.java)
        }
        albums.data.forEach() {
            if (it.id == index) {
                photoList = it.datas
                return
            }
        }
    }

    /**
     * Re-reads the file instead of keeping a copy in memory, so albums other than this one are
     * written back as they were read. Only the first album with albumId gets photoList. If none
     * matches, the file is rewritten with what it already held.
     */
    fun saveAlbum() {
        // 创建一个 Gson 对象
        val gson = Gson()
        var albums = SaveAlbumList();
        // 读取 JSON 数据
        var file = File("${albums_json_path}/SaveAlbumList.json")
        if (!file.exists()) {
            file.createNewFile()
        }
        if (file.exists() && !file.readText().isEmpty()) {
            albums = gson.fromJson(file.readText(), SaveAlbumList::class.java)
        }
        for (album in albums.data) {
            if (album.id == albumId) {
                println("----->")
                album.datas = photoList;
                println(album)
                break
            }
        }
        // 将对象转换为 JSON 字符串
        val jsonString = Gson().toJson(albums)
        // 写入 JSON 数据
        file.writeText(jsonString)
    }

    private fun initRecycleView() {
        val mLayoutManager: RecyclerView.LayoutManager =
            GridLayoutManager(this.context, 2)
        // The adapter receives the same list object that initData assigned, so removals and
        // renames through photoList are visible to it.
        val adapter = MyAdapter(photoList);
        adapter.setMyListener({ action: String, position: Int ->
            when (action) {
                "edit" -> {
                    var editView = _view.findViewById<ConstraintLayout>(R.id.edit_view)
                    editView.setVisibility(View.VISIBLE)
                    _view.findViewById<EditText>(R.id.name_edit_text).requestFocus()
                    // Focuses the name field and asks the input method to show the soft keyboard
                    // for it.
                    val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(_view.findViewById<EditText>(R.id.name_edit_text), InputMethodManager.SHOW_IMPLICIT)
                    // The position is recorded so that the OK button knows which photo to rename.
                    editingIndex = position;
                }
                "del" -> {
                    val builder = AlertDialog.Builder(context!!)
                    builder.setTitle("删除此照片")
                    builder.setMessage("真的要删除此照片 ${photoList[position].name}  吗？")
                    // The photo is removed only on the positive button. The grid is then refreshed
                    // and the file rewritten. The negative button just closes the dialog.
                    builder.setPositiveButton("删除") { _, _ ->
                        // 执行删除操作
                        photoList.removeAt(position)
                        recycle_view.adapter?.notifyDataSetChanged()
                        saveAlbum()
                    }
                    builder.setNegativeButton("取消") { _, _ ->
                        // 取消删除操作
                    }
                    builder.show()
                }
                else -> {

                }
            }
        })

        recycle_view.setHasFixedSize(true)
        recycle_view.layoutManager = mLayoutManager;
        recycle_view.adapter = adapter;
        // 5dp gaps for a grid of 2 columns, matching the GridLayoutManager span above.
        recycle_view.addItemDecoration(
            EvenItemDecoration(
                Tools.dp2px(5f),
                2
            )
        )
    }

    /**
     * Closing is delegated to the hosting activity. The cast means the fragment must be hosted by
     * NavigationActivity.
     */
    fun finish() {
        (activity as NavigationActivity).hideCard(this);
    }

    /**
     * 网格列表的等间距分割
     */
    inner class EvenItemDecoration(private val space: Int, private val column: Int) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // With space 10 and column 2, itemLineSpace = 3*10/2 = 15. Column 0 gets left 10 and
            // right 15-10 = 5. Column 1 gets left 20-15 = 5 and right 30-20 = 10. Each item loses
            // 15 in total, and every gap, outer or inner, is 10. Integer division may round when
            // (column+1)*space is not divisible by column.
            val position = parent.getChildAdapterPosition(view)
            //每个的边距
            val itemLineSpace = (column + 1) * space / column
            //当前项所在的列
            val offsetType: Int = position % column
            outRect.left = space * (offsetType + 1) - offsetType * itemLineSpace
            outRect.right = itemLineSpace * (offsetType + 1) - space * (offsetType + 1)
            // Only rows after the first get a top gap, so the first row sits flush with the top.
            if (position >= column) {
                outRect.top = space
            }
        }
    }

    inner class MyAdapter(private val myDataset: ArrayList<Photo>) :
        RecyclerView.Adapter<MyAdapter.MyViewHolder>() {
        /**
         * Called with an action string, "del" or "edit", and the adapter position of the tapped
         * cell.
         */
        var listener: ((String, Int) -> Unit)? = null;
        var isEdit = false;
        fun setMyListener(listener: (String, Int) -> Unit) {
            this.listener = listener
        }

        inner class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
            var cover = view.findViewById<ImageView>(R.id.iv);
            var mianTitle = view.findViewById<TextView>(R.id.main_title_tv)
            var delBtn = view.findViewById<Button>(R.id.del_btn)
            var editable_iv = view.findViewById<ImageView>(R.id.editable_iv)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val cellForm = LayoutInflater.from(parent.context)
                .inflate(R.layout.shoot_album_fragment_cell, parent, false);
            return MyViewHolder(cellForm);
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // Visibility is set before the bounds check, so a recycled holder never keeps the
            // previous edit state.
            if (isEdit) {
                holder.delBtn.visibility = View.VISIBLE;
                holder.editable_iv.visibility = View.VISIBLE;
            } else {
                holder.delBtn.visibility = View.INVISIBLE;
                holder.editable_iv.visibility = View.INVISIBLE;
            }
            // Positions past the end of the list leave the cell with whatever text and image it
            // already had.
            if (position > datas.size - 1) {
                return;
            }
            var data = datas[position];
            holder.mianTitle.setText(data.name);
            // Glide loads the photo from its stored path into the cover view, using the fragment's
            // context.
            Glide.with(this@ShootAlbumFragment.requireContext()).load(data.path)
                .into(holder.cover);
            holder.delBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    listener?.invoke("del", position)
                }
            })
            // A tap on the title reports "edit" only while edit mode is on. Otherwise the tap does
            // nothing.
            holder.mianTitle.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (!isEdit) {
                        return
                    }
                    listener?.invoke("edit", position)
                }
            })
        }
        /**
         * Holds the constructor's list by reference, so getItemCount follows removals made through
         * photoList.
         */
        var datas: ArrayList<Photo> = myDataset;
        override fun getItemCount(): Int {
            return datas.size
        }

    }
}
