/*
 * Shows the photos of one album, picked by an index in the fragment arguments and read from the
 * hosting AddFromAlbumsActivity, as a vertical list where each row's button toggles whether that
 * photo is selected. The selection lives in two places that the code keeps in step: the local
 * Selects flags, and the activity's selects_photos list, which handleSelect updates on every
 * toggle. Leaving through the back button or finish counts the true flags, reports that count for
 * the album's cell, then hides the card. onMessage can swap in a new photo list; setData then
 * rebuilds Selects from the activity's selection so indexes stay aligned.
 */
package com.velbevo.FastShootPiPuls.fragment

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.donkingliang.headerviewadapter.adapter.HeaderViewAdapter
import com.velbevo.FastShootPiPuls.Photo
import com.velbevo.FastShootPiPuls.R
import com.velbevo.FastShootPiPuls.activity.AddFromAlbumsActivity
import com.velbevo.FastShootPiPuls.intentface.ToFragment
import com.velbevo.FastShootPiPuls.tools.Tools
import com.velbevo.FastShootPiPuls.ui.TitleBar

/**
 * Selects runs parallel to photoList: entry i is true when photo i is in the activity's selection.
 * It is built in onCreateView, built again for a list that setData shows, and otherwise changed
 * only by toggling.
 */
class SelectAlbumInsideFragment : Fragment(), ToFragment {
    /**
     * Album index taken from the arguments; it stays null when the fragment had no arguments, and
     * finish then only hides the card without reporting a count.
     */
    private var index: Int? = null
    private lateinit var select_icon_before: Drawable
    private lateinit var select_icon_after: Drawable
    lateinit var _view: View
    private var recycle_view: RecyclerView? = null
    /**
     * Same list instance as the album's datas in the activity, so positions here match positions
     * in that album.
     */
    private var photoList: ArrayList<Photo> = arrayListOf()
    private var Selects: ArrayList<Boolean> = arrayListOf()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        _view = inflater.inflate(R.layout.select_album_inside_fragment, container, false)

        var bundle = arguments
        if (bundle != null) {
            // getInt returns 0 when the key is absent, so a bundle without "index" shows album 0.
            var albumIndex = bundle.getInt("index")
            index = albumIndex
            var title: String
            (activity as AddFromAlbumsActivity).let { activity ->
                title = activity.albums[albumIndex].name
                select_icon_before =
                    resources.getDrawable(R.drawable.select_btn_icon_before, null)
                select_icon_after =
                    resources.getDrawable(R.drawable.select_btn_icon_after, null)
                // 设置Titlebar
                var titleBar = _view.findViewById<TitleBar>(R.id.titlebar);
                // parseColor reads an eight-digit string as alpha first, so the leading 00 makes
                // the title bar background fully transparent.
                titleBar.setBackgroundColor(Color.parseColor("#0064b4ff"))
                titleBar.setTitleColor(Color.BLACK)
                titleBar.setActionTextColor(Color.parseColor("#007aff"))
                titleBar.setLeftVisible(true)
                titleBar.setLeftText("返回")
                titleBar.setLeftTextColor(Color.parseColor("#0487FF"))
                // Counts the true flags, e.g. [true, false, true] gives 2, and passes that count
                // with the album index to the activity before hiding the card; finish does the
                // same.
                titleBar.setLeftClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        var currentActivity = this@SelectAlbumInsideFragment.activity as AddFromAlbumsActivity
                        var sum = 0;
                        for (s in Selects) {
                            if (s) {
                                sum++;
                            }
                        }
                        currentActivity.setSelectNumAtCell(
                            albumIndex,
                            sum
                        )
                        currentActivity.hideCard()
                    }
                })
                titleBar.setLeftImageResource(R.drawable.back_icon_blue)
                titleBar.setTitle(title)

                // 设置RecycleView
                recycle_view = _view.findViewById(R.id.recycle_view)
                var layoutManager = LinearLayoutManager(context)
                layoutManager.orientation = RecyclerView.VERTICAL
                photoList = activity.albums[albumIndex].datas

                //  更新Selects状态
                var selected_photos = activity.selects_photos
                // Marks each photo by whether the activity already holds it as selected, so
                // reopening an album shows earlier picks; an empty album gives the empty range
                // 0..-1 and adds nothing.
                for (i in 0..photoList.size - 1) {
                    var photo = photoList.get(i)
                    if (selected_photos.contains(photo)) {
                        Selects.add(true)
                    } else {
                        Selects.add(false)
                    }
                }

                var myAdapter = MyAdapter(photoList)
                // Positions past the end of photoList are ignored. The flag is flipped before
                // handleSelect runs, because handleSelect reads the new value to decide between
                // adding and removing.
                myAdapter.setMyListener { action, position ->
                    if (action == "select") {
                        if (position > photoList.size - 1) {
                            return@setMyListener
                        }
                        ((recycle_view!!.adapter as HeaderViewAdapter).adapter as MyAdapter).let { myAdapter ->
                            Selects[position] = !Selects[position]
                            myAdapter.notifyItemChanged(position)
                            handleSelect(position)
                        }
                    }
                }
                // Wraps MyAdapter so a footer row follows the photos; code needing MyAdapter
                // therefore unwraps it through the HeaderViewAdapter's adapter property.
                var headerAdapter = HeaderViewAdapter(myAdapter)
                var footerView =
                    LayoutInflater.from(context).inflate(
                        R.layout.empty_recycle_view_footer_view,
                        null,
                        false
                    );
                headerAdapter.addFooterView(footerView)
                recycle_view?.let {
                    it.setHasFixedSize(true)
                    it.layoutManager = layoutManager
                    it.adapter = headerAdapter
                    // 分割线
                    it.addItemDecoration(
                        EvenItemDecoration(
                            Tools.dp2px(10f),
                            2
                        )
                    )
                }
            }
        }
        return _view

    }

    /**
     * Same exit path as the title bar's back button, available to callers outside the fragment.
     */
    fun finish() {
        var activity = activity as AddFromAlbumsActivity
        if (index == null) {
            activity.hideCard();
        } else {
            var sum = 0;
            for (s in Selects) {
                if (s) {
                    sum++;
                }
            }
            activity.setSelectNumAtCell(
                index!!,
                sum
            )
            activity.hideCard()
        }
    }

    /**
     * Sets only the bottom offset of each item, so rows are separated by space pixels and nothing
     * is added to their other sides.
     */
    inner class EvenItemDecoration(
        //间隔距离
        private val space: Int, //每行 的 个数
        private val column: Int
    ) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            outRect.bottom = space
        }
    }

    inner class MyAdapter(private val myDataset: ArrayList<Photo>) :
        RecyclerView.Adapter<MyAdapter.MyViewHolder>() {
        private var itemCount: Int = 0

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        inner class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
            var cover = view.findViewById<ImageView>(R.id.cover)
            var mianTitle = view.findViewById<TextView>(R.id.mian_title)
            var selectBtn = view.findViewById<Button>(R.id.select_btn)
        }

        // Create new views (invoked by the layout manager)
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): MyAdapter.MyViewHolder {
            // create a new view
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.select_album_inside_recycle_view_cell, parent, false)
            return MyViewHolder(view)
        }

        // Replace the contents of a view (invoked by the layout manager)
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            // 设置按钮的图标
            if (position <= Selects.size - 1) {
                if (Selects.size > 0) {
                    var s = select_icon_before
                    if (Selects[position]) s = select_icon_after
                    holder.selectBtn.setCompoundDrawablesWithIntrinsicBounds(s, null, null, null);
                }
            }
            // Positions past the end of datas return here, before image, title and click listener
            // are bound.
            if (position > datas.size - 1) return;
            Glide.with(context!!)
                .load(datas[position].path)
                .into(holder.cover);
            holder.mianTitle.setText(datas[position].name);
            // The listener captures the position at bind time and forwards it with the action
            // "select" to the fragment's callback.
            holder.selectBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    println("p->$position")
                    listener?.invoke("select", position)
                }
            })
        }

        var listener: ((action: String, position: Int) -> Unit)? = null;
        public fun setMyListener(listener: (action: String, position: Int) -> Unit) {
            this.listener = listener;
        }

        /**
         * This starts as the same list instance passed in, which is photoList. setData replaces
         * it, and photoList and Selects with it.
         */
        public var datas: ArrayList<Photo> = myDataset;

        // Return the size of your dataset (invoked by the layout manager)
        override fun getItemCount() = datas.size

        /**
         * Replaces datas, photoList and Selects together so all three keep the same length and
         * order; each new flag comes from whether the activity's selection contains that photo.
         * The caller must notify the adapter afterwards, as onMessage does.
         */
        fun setData(data: ArrayList<Photo>) {
            this.datas = data
            photoList = data
            Selects = ArrayList(data.map { (activity as AddFromAlbumsActivity).selects_photos.contains(it) })
        }

    }

    /**
     * 处理选择
     */
    private fun handleSelect(index: Int) {
        var p = photoList[index]
        (activity as AddFromAlbumsActivity).let { activity ->
            if (Selects[index]) {
                activity.addPhotoFromAlbum(p);
            } else {
                activity.removePhotoFromAlbum(p);
            }
        }
    }

    /**
     * Expects the message to be an ArrayList of Photo. It unwraps MyAdapter from the header
     * adapter, swaps the data and then redraws every row, because the whole list may have changed.
     */
    override fun onMessage(message: Any) {
        var photos: ArrayList<Photo> = message as ArrayList<Photo>
        var adapter = (recycle_view?.adapter as HeaderViewAdapter).adapter as MyAdapter
        adapter.setData(photos);
        adapter.notifyDataSetChanged();
    }

}
