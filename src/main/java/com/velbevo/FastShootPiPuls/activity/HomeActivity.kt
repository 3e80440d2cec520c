/*
 * Shows the user's decoration projects in a paged, searchable list, and checks location and Wi-Fi
 * state whenever the screen is resumed. onCreate builds the title bar, search controls and list,
 * then downloads the region JSON into the cache when the file is missing or small. loadData
 * fetches one page of 15 into the shared datas list that MyAdapter reads directly. The scroll
 * listener and the isLoadingMore flag chain later pages through loadMore, and page 1 always starts
 * again from an empty list. Search actions set keyword and then reload from page 1.
 */
package com.velbevo.FastShootPiPuls.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Rect
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.donkingliang.headerviewadapter.adapter.HeaderViewAdapter
import com.github.kittinunf.fuel.Fuel
import com.velbevo.FastShootPiPuls.DecorationProject
import com.velbevo.FastShootPiPuls.DecorationProjectItem
import com.velbevo.FastShootPiPuls.R
import com.velbevo.FastShootPiPuls.tools.Tools
import com.velbevo.FastShootPiPuls.ui.TitleBar

import kotlinx.android.synthetic.main.home_activity.*
import kotlinx.android.synthetic.main.home_activity_recycle_view_cell.view.*

import java.io.File

class HomeActivity : NavigationActivity() {

    /**
     * Count reported by the last non-empty response; it is passed to MyAdapter.setItemCount.
     */
    var total = 0
    /**
     * True when another page may be requested; the scroll listener sets it false before loadMore,
     * and every response sets it back to true.
     */
    var isLoadingMore = true
    /**
     * Last page requested; loadData(1) resets it to 1 and loadMore increments it before fetching.
     */
    private var loadpage = 1
    /**
     * The same ArrayList instance is handed to MyAdapter in initRecycleView, so clearing or
     * appending here changes what the adapter binds after the next notify.
     */
    var datas = arrayListOf<DecorationProjectItem>()

    /**
     * Appended to the page request's query string; it is set to an empty string whenever the
     * search is cleared.
     */
    private var keyword = ""

    /**
     * The whole array is passed to requestPermissions by initPermission.
     */
    val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.INTERNET,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_WIFI_STATE)

    /**
     * Rebuilt on every initPermission call with only the permissions not yet granted.
     */
    val mPermissionList = arrayListOf<String>()
    /**
     * Matched in onRequestPermissionsResult to recognise this activity's own request.
     */
    val mRequestCode = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home_activity)

        initUI()
        initRecycleView()

        creat_log_btn.setOnClickListener {
            val creatNewProjectIntent = Intent(this, CreatNewProjectActivity().javaClass)
            Tools.startActivityForResult(false, this, creatNewProjectIntent)
        }

        // The region list is cached under cache_path and fetched again when the file is absent.
        val regionfile = File(cache_path + "/RegionList.json")
        if (!regionfile.exists()) {
            GetRegionList()
        } else if (regionfile.length() < 216063) {
            GetRegionList()
        }

    }

    /**
     * Runs asynchronously through Fuel, saving the body to cache_path/RegionList.json; the
     * progress and completion callbacks only print information.
     */
    fun GetRegionList() {
        // Get Json
        Fuel.download(CLOUD_API + "api/common/regions?version=0&token=" + TOKEN)
                .fileDestination { _, _ ->
                    val regionfile = File(cache_path + "/RegionList.json")

                    // Store to cache_path
                    regionfile
                }
                .progress { readBytes, totalBytes ->
                    val progress = readBytes.toFloat() / totalBytes.toFloat() * 100
                    println("Bytes downloaded $readBytes / $totalBytes (${progress} %)")
                }
                .response { result ->
                    val regionfile = File(cache_path + "/RegionList.json")
                    // Reads the saved file back only to print its byte count.
                    if (regionfile.exists()) {
                        val bytes = regionfile.readBytes()
                        println(bytes.size)
                    }
                }
    }

    override fun onStart() {
        super.onStart()
        // Reloads from page 1 every time the activity becomes visible, so the list is rebuilt
        // after returning from the create or detail screens.
        loadData()
    }

    override fun onResume() {
        super.onResume()

        // Each resume re-checks location providers, which leads either to a permission request or
        // to the Wi-Fi SSID check.
        isLocnEnabled(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == mRequestCode) {
            // Only the first entry of grantResults decides whether the warning toast is shown.
            if (grantResults.size > 0) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "您有未授予的权限，可能影响使用", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }


    fun initPermission() {
        // Cleared first so that permissions granted since the last call are dropped from the list.
        mPermissionList.clear()//清空没有通过的权限
        //逐个判断你要的权限是否已经通过
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permission)//添加还未授予的权限
            }
        }
        //申请权限
        if (mPermissionList.isNotEmpty()) {//有权限没有通过
            // Any missing permission causes the full permissions array to be requested, not only
            // the entries collected in mPermissionList.
            ActivityCompat.requestPermissions(this, permissions, mRequestCode)
        }


    }

    /**
     * Returns true when getProviders(true) lists at least one enabled provider, e.g. a list
     * containing only "network" gives true and the SSID check. A null list or an exception leaves
     * the result false.
     */
    fun isLocnEnabled(context: Context): Boolean {
        var isWifiEnable = false
        var locnProviders: List<String>? = null
        try {
            val lm = context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            locnProviders = lm.getProviders(true)
            if (locnProviders == null) {
                return false
            } else if (locnProviders?.size != 0) {
                isWifiEnable = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {

            // The finally block runs even after the early return false and after an exception, so
            // both of those cases reach initPermission.
            if (locnProviders.isNullOrEmpty()) {
                println(" Location services disabled")
                initPermission()
            } else {
                println("locnProviders: $locnProviders")
                getWifiSSID()
            }
        }

        return isWifiEnable
    }

    private fun getWifiSSID() {
        val wifiManager = applicationContext
                .getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        println("-->" + wifiInfo.ssid)
        // The platform reports a decodable SSID wrapped in double quotes, so a reported value of
        // "720cam" in quotes becomes 720cam before matching.
        var ssid = wifiInfo.ssid.replace("\"", "")

        // Case-sensitive substring test; any of the three fragments anywhere in the name shows the
        // warning dialog.
        if (ssid.contains("THETAY") || ssid.contains("720") || ssid.contains("XHW")) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("提示")
            builder.setMessage("检查到可能的的网络问题：\n当前可能连接至相机wifi，所以无法上网。\n请前往设置尝试变更wifi连接。")
            builder.setPositiveButton("wifi设置") { dialog, which ->
                val intent = Intent()
                // Opens the system Wi-Fi picker so the user can switch networks.
                intent.action = WifiManager.ACTION_PICK_WIFI_NETWORK
                startActivity(intent)
            }
            builder.setNegativeButton("取消") { dialog, which ->

            }
            // The dialog is shown on the UI thread through runOnUiThread.
            runOnUiThread {
                builder.show()
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initUI() {
        // KitKat gets only the translucent status flag; Lollipop and later instead lay out under a
        // transparent status bar.
        if (hasKitKat() && !hasLollipop()) {
            //透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        } else if (hasLollipop()) {
            //透明状态栏
            window.apply {
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                statusBarColor = Color.TRANSPARENT
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Replaces the flags set above on API 23 and later, so LAYOUT_STABLE is dropped and
            // dark status bar icons are requested.
            window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or  //设置状态栏字体颜色为黑色
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN //设置状态栏可占全屏
        }

        val titlebar = findViewById<TitleBar>(R.id.title_bar)
        // Eight hex digits are read as ARGB, so the leading 00 alpha makes the background fully
        // transparent.
        titlebar.setBackgroundColor(Color.parseColor("#0064b4ff"))
        titlebar.setTitleColor(Color.parseColor("#000000"))
        titlebar.setActionTextColor(Color.parseColor("#007aff"))
        titlebar.setLeftVisible(true)
        titlebar.setLeftText("主页")
        titlebar.setLeftTextColor(Color.parseColor("#0487FF"))
        titlebar.setLeftImageResource(R.drawable.back_icon_blue)
        titlebar.setDividerColor(Color.TRANSPARENT)
        titlebar.setLeftClickListener {
            finish()
        }

        val constraintSet = ConstraintSet()
        // ConstraintSet.clone and applyTo work through child ids, so any child without one first
        // gets a generated id.
        view.children.forEach {
            if (it.id == View.NO_ID) {
                it.id = View.generateViewId()
            }
        }
        constraintSet.clone(view)
        // Pushes the title bar down from the parent's top by nativeBarHeight, because the layout
        // is drawn under the status bar.
        constraintSet.connect(titlebar.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, getNativeBarHeight())
        constraintSet.applyTo(view)

        // On Enter (its key-up, so once per press), an empty field clears keyword and hides both
        // buttons, while non-empty text becomes the keyword; either way the list reloads from page
        // 1 and the keyboard is hidden.
        search_bar.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {

                if (search_bar.text.isNullOrEmpty()) {
                    keyword = ""
                    loadData()

                    search_btn.visibility = View.GONE
                    search_btn_cancel.visibility = View.GONE
                } else {
                    keyword = search_bar.text.toString()
                    loadData()
                }

                v.clearFocus()
                val inputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
            // Returning false leaves the key event unconsumed, so the field still receives it.
            false
        }

        search_bar.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The cancel button stays visible after any edit, and the search button is shown
                // only while there is text.
                if (s.isNullOrEmpty()) {
                    search_btn.visibility = View.GONE
                    search_btn_cancel.visibility = View.VISIBLE
                } else {
                    search_btn.visibility = View.VISIBLE
                    search_btn_cancel.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        search_btn_cancel.setOnClickListener {
            // Resets the text, the buttons, focus and keyword together, then reloads the
            // unfiltered first page.
            search_bar.setText("", TextView.BufferType.EDITABLE)
            search_btn.visibility = View.GONE
            search_btn_cancel.visibility = View.GONE
            search_bar.clearFocus()
            keyword = ""
            loadData()
            val inputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(search_bar.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }

        search_btn.setOnClickListener {
            // Same branching as the Enter key: empty text clears the search, otherwise the typed
            // text becomes the keyword.
            if (search_bar.text.isNullOrEmpty()) {
                search_btn.visibility = View.GONE
                search_btn_cancel.visibility = View.GONE

                keyword = ""
                loadData()
            } else {
                keyword = search_bar.text.toString()
                loadData()
            }
            search_bar.clearFocus()
            val inputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(search_bar.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)

        }
        // Both buttons start hidden until the user edits the search field.
        search_btn.visibility = View.GONE
        search_btn_cancel.visibility = View.GONE
    }

    private fun initRecycleView() {
        // MyAdapter is wrapped in HeaderViewAdapter so that a footer can follow the project rows.
        val viewAdapter = MyAdapter(datas, total)
        val headerAndFooterWrapper = HeaderViewAdapter(viewAdapter)

        viewAdapter.setMyListener {
            // Positions past the end of datas are ignored, so a click can never index outside the
            // list.
            if (it > datas.size - 1) {
                return@setMyListener
            }
            val id = datas[it].id
            if (id != null) {
                val intent = Intent(this, ProjectDetilActivty().javaClass)
                // The detail screen receives the project id as a string extra under the key "id".
                intent.putExtra("id", id.toString())
                Tools.jumpToOtherAcitvity(false, this, intent)
            }
        }

        val footer = LayoutInflater.from(this).inflate(R.layout.empty_recycle_view_footer_view, null, false)
        headerAndFooterWrapper.addFooterView(footer)

        //通过LayoutManager设置RecyclerView的显示效果
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        with(recycle_view) {
            //设置item不会变化
            setHasFixedSize(true)
            //设置RecyclerView的布局管理者
            layoutManager = linearLayoutManager
            adapter = headerAndFooterWrapper
            // Adds 16dp, converted to pixels, below every row.
            addItemDecoration(EvenItemDecoration(dp2px(16.0f), 2))
        }

        recycle_view.addOnScrollListener(scrollListener)
    }

    inner class EvenItemDecoration(private val space: Int, private val column: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Only the bottom offset is set, to space pixels; the other sides stay at zero.
            outRect.bottom = space
        }
    }

    /**
     * Triggers a next-page load when the last visible position is within 5 of itemCount while
     * scrolling down, e.g. with 30 items any position of 25 or more qualifies.
     */
    var scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val llm = recyclerView.layoutManager as LinearLayoutManager
            val lastItemIndex = llm.findLastVisibleItemPosition()
            // Load the next page when scrolling down near the end of the list
            if (lastItemIndex >= llm.itemCount - 5 && dy > 0 && isLoadingMore) {
                // Flipping to false blocks further triggers until the response handler in loadData
                // sets it back to true.
                isLoadingMore = !isLoadingMore
                loadMore()
            }
        }
    }

    private fun loadMore() {
        loadpage++
        loadData(loadpage)
    }

    /**
     * Page 1 resets the page counter and empties both datas and the adapter before fetching; later
     * pages append 15 items per request.
     */
    private fun loadData(page: Int = 1) {
        if (page == 1) {
            loadpage = 1
            // Clear datas Array
            datas.clear()
            // Clear recycle data
            runOnUiThread {
                val headerAndFooterWrapper = recycle_view.adapter as HeaderViewAdapter
                val viewAdapter = headerAndFooterWrapper.adapter as MyAdapter
                viewAdapter.setItemCount(0)
                headerAndFooterWrapper.notifyDataSetChanged()
            }
        }
        // Fuel URL-encodes the parameters, so any keyword reaches the server intact.
        val headers = listOf("token" to TOKEN, "keyword" to keyword)
        // One request: its handler logs the raw body, then parses it with
        // DecorationProject.Deserializer.
        Fuel.get(CLOUD_APP_API + "api/decoration/company/decorations/$page/15", headers).responseObject(DecorationProject.Deserializer()) { request, response, result ->
            println(request)
            println(response)
            println("[response bytes] ${String(response.data)}")
            isLoadingMore = true
            val (project, err) = result

            if (err == null && project != null) {
                val list = project.data?.list

                // A null or empty list leaves datas unchanged, e.g. a page past the last one
                // appends nothing.
                if (list != null && list.size != 0) {
                    datas.addAll(list)
                    total = project.data!!.count
                    runOnUiThread {
                        val headerAndFooterWrapper = recycle_view.adapter as HeaderViewAdapter
                        val viewAdapter = headerAndFooterWrapper.adapter as MyAdapter
                        viewAdapter.setItemCount(total)
                        headerAndFooterWrapper.notifyDataSetChanged()
                    }
                } else {
                    println("error")
                }
            } else {
                // A page that failed is asked for again by the next scroll, and the user is told.
                if (page > 1) loadpage--
                runOnUiThread {
                    Toast.makeText(this, "网络错误，请重试", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Binds rows straight from the activity's list; getItemCount reports datas.size.
     */
    inner class MyAdapter(
        var datas: ArrayList<DecorationProjectItem>,
        private var itemCount: Int = 0
    ) : RecyclerView.Adapter<MyAdapter.MyViewHolder>() {

        var listener: ((Int) -> Unit)? = null

        fun setMyListener(listener: (Int) -> Unit) {
            this.listener = listener
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.home_activity_recycle_view_cell, parent, false)

            return MyViewHolder(v)
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // Skips positions with no matching entry in datas.
            if (position > datas.size - 1) {
                return
            }
            holder.name_tv.text = datas[position].name
            holder.statue_tv.text = datas[position].status_text
            holder.is_open_tv.text = if (datas[position].is_public) "公开" else "不公开"

            // The date part before T is split on hyphens, so a value shaped Y-M-D followed by T
            // and a time is shown as Y年M月D日; any other shape leaves time_tv unset.
            val array = datas[position].created.split("T")
            val time = array.first().split("-")
            if (time.size == 3) {
                holder.time_tv.text = time.first() + "年" + time[1] + "月" + time[2] + "日"
            }
            // Glide is tied to the activity's lifecycle and shows the placeholder drawable until
            // the cover image loads.
            Glide.with(this@HomeActivity).load(datas[position].cover_image_url).placeholder(R.drawable.home_a_recycle_c_img).into(holder.cover_iv)
            holder.view.setOnClickListener {
                // Passes the position captured at bind time to the listener set by
                // initRecycleView.
                listener?.invoke(position)
            }
        }

        override fun getItemCount() = datas.size

        fun setItemCount(count: Int) {
            itemCount = count
        }

        /**
         * Looks up the cell's views once per holder so that binding does not search the layout
         * again.
         */
        inner class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
            var name_tv: TextView = view.name_tv
            var time_tv: TextView = view.time_tv
            var statue_tv: TextView = view.statue_tv
            var is_open_tv: TextView = view.is_open_tv
            var cover_iv: ImageView = view.cover_iv
        }
    }

}
