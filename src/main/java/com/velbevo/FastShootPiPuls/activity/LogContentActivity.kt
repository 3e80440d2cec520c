/*
 * Shows a screen drawn behind a transparent status bar, with a title bar pushed down by the status
 * bar height and a vertical list of twelve placeholder cells followed by a footer. onCreate sets
 * the layout before initUI and initRecycleView run, because both of them look up views by id.
 */
package com.velbevo.FastShootPiPuls.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.donkingliang.headerviewadapter.adapter.HeaderViewAdapter
import com.velbevo.FastShootPiPuls.R
import com.velbevo.FastShootPiPuls.SimplePannoDataDataItem
import com.velbevo.FastShootPiPuls.ui.TitleBar

class LogContentActivity : NavigationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_activity)
        initUI()
        initRecycleView()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initUI() {
        // On KitKat only the translucent flag is available. From Lollipop on, that flag is cleared
        // and the layout extends under a status bar painted transparent, and statusBarColor takes
        // effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        if (hasKitKat() && !hasLollipop()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        } else if (hasLollipop()) {
            var window: Window = window

            window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_NAVIGATION
            )
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }

        // Assigning systemUiVisibility replaces the earlier value, so on API 23 and later
        // LAYOUT_STABLE is no longer set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // dark status bar icons over a layout drawn behind the status bar
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        var statusBar_height_view: TitleBar = findViewById(R.id.status_bar_height)

        // The leading 00 is the alpha of an #AARRGGBB colour, so the bar background is fully
        // transparent.
        statusBar_height_view.setBackgroundColor(Color.parseColor("#0064b4ff"))
        statusBar_height_view.setTitleColor(Color.BLACK)
        statusBar_height_view.setActionTextColor(Color.parseColor("#007aff"))
        statusBar_height_view.setLeftVisible(true)
        statusBar_height_view.setLeftText("返回")
        statusBar_height_view.setLeftTextColor(Color.parseColor("#6b30c1"))
        statusBar_height_view.setLeftImageResource(R.drawable.back_icon)
        statusBar_height_view.setDividerColor(Color.TRANSPARENT)
        statusBar_height_view.setActionTextColor(Color.parseColor("#6b30c1"))
        statusBar_height_view.addAction(object : TitleBar.TextAction("完成") {
            override fun performAction(view: View?) {

            }
        })

        val set = ConstraintSet()
        // ConstraintSet.clone throws if any child lacks an id, so every child without one gets a
        // generated id first.
        for (c: View in findViewById<ConstraintLayout>(R.id.view).children) {
            if (c.id == View.NO_ID) {
                c.id = View.generateViewId()
            }
        }
        set.clone(findViewById(R.id.view) as ConstraintLayout)
        // Clone, connect and applyTo must run in this order. The top margin equals the status bar
        // height, which keeps the title bar below the status bar that the content now extends
        // under.
        set.connect(
            statusBar_height_view!!.id,
            ConstraintSet.TOP,
            ConstraintSet.PARENT_ID,
            ConstraintSet.TOP,
            getNativeBarHeight()
        )
        set.applyTo(findViewById(R.id.view) as ConstraintLayout)

    }

    private fun initRecycleView() {
        // Twelve default-constructed items only fill the list so that it has rows to show.
        var myDataset = arrayListOf<SimplePannoDataDataItem>()
        myDataset.add(SimplePannoDataDataItem())
        myDataset.add(SimplePannoDataDataItem())
        myDataset.add(SimplePannoDataDataItem())
        myDataset.add(SimplePannoDataDataItem())
        myDataset.add(SimplePannoDataDataItem())
        myDataset.add(SimplePannoDataDataItem())
        myDataset.add(SimplePannoDataDataItem())
        myDataset.add(SimplePannoDataDataItem())
        myDataset.add(SimplePannoDataDataItem())
        myDataset.add(SimplePannoDataDataItem())
        myDataset.add(SimplePannoDataDataItem())
        myDataset.add(SimplePannoDataDataItem())

        val mAdapter = MyAdapter(myDataset)
        // HeaderViewAdapter wraps MyAdapter so the footer can be appended after the data rows
        // without changing MyAdapter's item count.
        val headerViewAdapter = HeaderViewAdapter(mAdapter)


        // The footer is inflated without a parent and not attached here; it appears only once it
        // is added as the footer.
        val footerView = LayoutInflater.from(this)
            .inflate(R.layout.empty_recycle_view_footer_view, null, false)
        headerViewAdapter.addFooterView(footerView)

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        val titleRecycleView = findViewById<RecyclerView>(R.id.recycle_view).apply {
            setHasFixedSize(true)
            this.layoutManager = layoutManager
            adapter = headerViewAdapter
        }
        // Each item view the RecyclerView lays out gets a bottom gap of dp2px(4f) pixels.
        titleRecycleView.addItemDecoration(EvenItemDecoration(dp2px(4f), 2))
    }

    inner class EvenItemDecoration(
        private val space: Int,
        private val column: Int
    ) :
        RecyclerView.ItemDecoration() {
        /**
         * Only outRect.bottom is set, so items get no left, right or top spacing.
         */
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            outRect.bottom = space;
        }
    }

    /**
     * The adapter keeps a reference to the caller's list rather than a copy, so later changes to
     * myDataset show up in datas.
     */
    inner class MyAdapter(private val myDataset: ArrayList<SimplePannoDataDataItem>) :
        RecyclerView.Adapter<MyAdapter.MyViewHolder>() {
        private var itemCount: Int = 0

        inner class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view)

        var listener: ((Int) -> Unit)? = null

        var datas: ArrayList<SimplePannoDataDataItem> = arrayListOf()

        init {
            datas = myDataset
        }

        fun setMyListener(listener: ((Int) -> Unit)) {
            this.listener = listener
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): MyViewHolder {
            // create a new view
            val cardContent_View = LayoutInflater.from(parent.context)
                .inflate(R.layout.log_content_recycle_cell, parent, false)

            return MyViewHolder(cardContent_View)
        }

        override fun onBindViewHolder(
            holder: MyViewHolder,
            position: Int
        ) {
            // Positions past the last index return before doing anything, and cells keep whatever
            // the inflated layout shows.
            if (position > datas.size - 1) return
        }

        /**
         * This counts only data rows; the footer is added by the wrapping adapter.
         */
        override fun getItemCount(): Int {
            return datas.size
        }

    }
}
