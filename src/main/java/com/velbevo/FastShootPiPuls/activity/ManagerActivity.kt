/*
 * Shows the signed-in account's sub-accounts in a list, and lets the user create new ones up to a
 * limit or open one for management. onResume calls initSubAccountDatas, which empties the shared
 * datas list, fetches the accounts from the cloud API and refills it. The adapter holds that same
 * list object, so notifyDataSetChanged is enough to redraw. Creating an account posts a JSON body
 * and, on code 200, reloads the list through the same method. After every load, the count against
 * max_count decides whether the create form stays enabled.
 */
package com.velbevo.FastShootPiPuls.activity

import android.annotation.SuppressLint
import android.content.Intent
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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.velbevo.FastShootPiPuls.R
import com.velbevo.FastShootPiPuls.SimpleData
import com.velbevo.FastShootPiPuls.SubAccount
import com.velbevo.FastShootPiPuls.SubAccountData
import com.velbevo.FastShootPiPuls.tools.Tools
import com.velbevo.FastShootPiPuls.ui.UI
import kotlinx.android.synthetic.main.manage_activity.*
import org.json.JSONObject

class ManagerActivity: NavigationActivity() {
    /**
     * One list shared by the activity and MyAdapter. It is cleared and refilled in place, never
     * replaced, so the adapter and the click handler both index the same rows.
     */
    private var datas: ArrayList<SubAccountData> = ArrayList<SubAccountData>()
    /**
     * Upper limit on sub-accounts. It is 0 until onCreate copies MAX_APPUSER_COUNT, which happens
     * before onResume starts the first load.
     */
    private var max_count:Int  = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.manage_activity)
        initUI()
        indicator.show()
        val recyclerView = findViewById<RecyclerView>(R.id.recycle_view)

        // use a linear layout manager
        val layoutManager = LinearLayoutManager(this)

        recyclerView.apply {
            setHasFixedSize(true)
            this.layoutManager = layoutManager
            // The adapter gets the datas reference itself, not a copy, so later addAll calls show
            // up after a notify.
            adapter = MyAdapter(datas)
            this.addItemDecoration(EvenItemDecoration(dp2px(10f), 2))
        }

        recyclerView.isClickable = true

        add_sub_btn.setOnClickListener(addSubHandle)
        (findViewById<RecyclerView>(R.id.recycle_view).adapter as MyAdapter).setMyListener {
            val user_id = datas[it].id
            val user_name = datas[it].nickname
            val enable = datas[it].isenabled
            val intent = Intent(this, ManagerSubAccountActivity().javaClass)
            intent.putExtra("id", user_id)
            intent.putExtra("name", user_name)
            intent.putExtra("enable", enable)
            Tools.startActivityForResult(false, this, intent)
        }

        max_count = MAX_APPUSER_COUNT

    }

    override fun onResume() {
        super.onResume()

        initSubAccountDatas()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initUI(){

        // Below Lollipop but on KitKat, only a translucent status bar is available. On Lollipop
        // and later, the window draws the bar itself with a transparent colour and the content is
        // laid out under it.
        if (hasKitKat() && !hasLollipop()) {
            //透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        } else if (hasLollipop()) {
            //透明状态栏
            window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }



        // On Marshmallow and later this replaces the flags set above. LAYOUT_STABLE is dropped,
        // and LIGHT_STATUS_BAR is added to give dark status icons on the light background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }

        this.title_bar.let {
            // The alpha byte of this ARGB string is 00, so the title bar background is fully
            // transparent.
            it.setBackgroundColor(Color.parseColor("#0064b4ff"))

            it.titleColor = Color.BLACK
            it.setActionTextColor(Color.parseColor("#007aff"))
            it.leftVisible = true
            it.leftText = "返回"
            it.leftTextColor = UI.mianLinkColor
            it.leftImageResource = R.drawable.back_icon_blue
            it.title = "子账号管理"
            it.setDividerColor(Color.TRANSPARENT)
            it.setLeftClickListener(View.OnClickListener {
                finish()
            })
        }

        val set = ConstraintSet()
        val layout = findViewById<ConstraintLayout>(R.id.view)
        // ConstraintSet needs an id on every child
        layout.children.forEach {
            // -1 is View.NO_ID. Without these generated ids, clone and applyTo could not address
            // the views that lack one.
            if (it.id == View.NO_ID) {
                it.id = View.generateViewId()
            }
        }
        set.clone(findViewById<ConstraintLayout>(R.id.view))

        // Endpoint 0 is ConstraintSet.PARENT_ID. The title bar's top is pinned to the parent's top
        // with a margin of the bar height, so it sits below the status bar the content now draws
        // under.
        set.connect(this.title_bar.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, getNativeBarHeight())

        set.applyTo(findViewById<ConstraintLayout>(R.id.view))
    }

    inner class EvenItemDecoration(private val space: Int, private val column: Int) : RecyclerView.ItemDecoration() {

        /**
         * Gives every row 10 px above and below, whatever the space and column arguments are.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.top = 10
            outRect.bottom = 10
        }
    }



    inner class MyAdapter(private val myDataset: ArrayList<SubAccountData>) :
        RecyclerView.Adapter<MyAdapter.MyViewHolder>() {

        /**
         * Callback taking the clicked adapter position. It stays null until setMyListener is
         * called, and a null listener makes row clicks do nothing.
         */
        var listener: ((Int)->Unit)? = null
        var datas: ArrayList<SubAccountData> = myDataset

        fun setMyListener(listener: (Int)->Unit){
            this.listener = listener
        }

        // Create new views (invoked by the layout manager)
        override fun onCreateViewHolder(parent: ViewGroup,
                                        viewType: Int): MyAdapter.MyViewHolder {
            // create a new view
            val textView = LayoutInflater.from(parent.context)
                .inflate(R.layout.manage_sub_account_cell, parent, false)

            return MyViewHolder(textView)
        }

        // Replace the contents of a view (invoked by the layout manager)
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            if (position > (this.datas.size - 1)){
                // Guards against a position past the end of the current list, for example while
                // datas has been cleared but the view has not yet been notified.
                return
            }
            holder.user_name_lable.text = this.datas[position].username
            var created_time_str = ""

            // The created string is split at "T" into date and time. The time part loses
            // everything from the first dot. Example: "yyyy-MM-ddTHH:mm:ss.SSS" becomes
            // "yyyy-MM-dd  HH:mm:ss". A null value leaves the label empty. A value without "T"
            // gives one piece, so the whole string appears twice.
            val time_data_list = this.datas[position].created?.split("T")
            if (time_data_list != null) {
                created_time_str += time_data_list.first()
            }
            if (time_data_list != null) {
                val time_list = time_data_list.last().split(".")
                created_time_str += "  " + time_list.first()
            }

            holder.user_created_time_lable.text = created_time_str


            // The enabled flag picks both the status text and its colour.
            if (this.datas[position].isenabled){
                holder.enable_lable.text = "已启用"
                holder.enable_lable.setTextColor(UI.mianLinkColor)
            } else {
                holder.enable_lable.text = "未启用"
                holder.enable_lable.setTextColor(UI.secondLinkColor)
            }

            // The listener captures the position at bind time and reads the listener only when the
            // row is tapped.
            holder.view.setOnClickListener {
                this.listener?.invoke(position)
            }


        }

        // Return the size of your dataset (invoked by the layout manager)
        override fun getItemCount() = this.datas.size


        /**
         * Only swaps the list that binding and counting read. It does not notify the view, so a
         * refresh has to follow.
         */
        fun setData(datas: ArrayList<SubAccountData>){
            this.datas = datas


        }


        inner class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
            var user_name_lable = view.findViewById<TextView>(R.id.user_name_lable)
            var user_created_time_lable = view.findViewById<TextView>(R.id.user_created_time_lable)
            var enable_lable = view.findViewById<TextView>(R.id.enable_lable)

            var user_head_image = view.findViewById<ImageView>(R.id.user_head_image)
        }
    }

    fun initSubAccountDatas(){
        // The list is emptied before the request so that reloads do not append duplicates, and
        // the rows shown go with it.
        this.datas.clear()
        runOnUiThread {
            findViewById<RecyclerView>(R.id.recycle_view).adapter?.notifyDataSetChanged()
        }

        // The token travels as a query parameter. The one handler logs the raw response and hides
        // the loading indicator, whatever the outcome, then parses the body.
        Fuel.get(CLOUD_API + "api/company/app/appusers?token=" + TOKEN).responseObject(SubAccount.Deserializer()) { request, response, result ->
            println(response)

            val data = response.data

            if (data != null) {
                println("[response bytes] ${String(data)}")
            }
            runOnUiThread {
                indicator.hide()
            }

            val (obj, error) = result
            // Rows are added only when deserialization succeeded. On failure the list stays empty
            // and the form state is left unchanged.
            if (obj != null && error == null) {
                this.datas.addAll(obj.data)

                runOnUiThread {
                    findViewById<RecyclerView>(R.id.recycle_view).adapter?.notifyDataSetChanged()

                    // With a limit of 5, three accounts leave the form enabled and show "3/5".
                    // Five or more disable both fields and the button, swap the hints for a limit
                    // message, and show "5/5", because the label prints max_count on both sides.
                    if (obj.data.size >= this.max_count){
                        findViewById<EditText>(R.id.sub_user_name_edit_text).let {
                            it.isEnabled = false
                        }
                        findViewById<EditText>(R.id.sub_account_pw_edit_text).let {
                            it.isEnabled = false
                        }
                        findViewById<Button>(R.id.add_sub_btn).let {
                            it.isEnabled = false
                        }
                        findViewById<EditText>(R.id.sub_user_name_edit_text).let {
                            it.hint = "开通子账号数量已达上限"
                        }
                        findViewById<EditText>(R.id.sub_account_pw_edit_text).let {
                            it.hint = "不可再创建"
                        }

                        findViewById<TextView>(R.id.sub_counts_text).let {
                            it.text = "子账号列表   " + this.max_count.toString() + "/" + this.max_count.toString()
                        }
                    } else {
                        findViewById<EditText>(R.id.sub_user_name_edit_text).let {
                            it.isEnabled = true
                        }
                        findViewById<EditText>(R.id.sub_account_pw_edit_text).let {
                            it.isEnabled = true
                        }
                        findViewById<Button>(R.id.add_sub_btn).let {
                            it.isEnabled = true
                        }

                        findViewById<EditText>(R.id.sub_user_name_edit_text).let {
                            it.hint = "子账号名称"
                        }
                        findViewById<EditText>(R.id.sub_account_pw_edit_text).let {
                            it.hint = "子账号密码"
                        }
                        findViewById<TextView>(R.id.sub_counts_text).let {
                            it.text = "子账号列表   " + obj.data.size.toString() + "/" + this.max_count.toString()
                        }
                    }
                }
            }

        }


    }

    /**
     * Both fields must be non-empty, otherwise a toast is shown and nothing is sent.
     */
    private val addSubHandle = View.OnClickListener { view:View ->

        if (findViewById<EditText>(R.id.sub_user_name_edit_text).text.toString().isEmpty() ||
            findViewById<EditText>(R.id.sub_account_pw_edit_text).text.toString().isEmpty()){
            Toast.makeText(this,"信息不完整", Toast.LENGTH_LONG).show()
            return@OnClickListener
        }

        indicator.show()
        // The button is disabled while the request runs so repeated taps do not create duplicates.
        // The first response handler enables it again.
        findViewById<Button>(R.id.add_sub_btn).let {
            it.isEnabled = false
        }
        // The name field fills both username and nickname.
        val body_string = JSONObject()
            .put("username", findViewById<EditText>(R.id.sub_user_name_edit_text).text.toString())
            .put("nickname", findViewById<EditText>(R.id.sub_user_name_edit_text).text.toString())
            .put("password", findViewById<EditText>(R.id.sub_account_pw_edit_text).text.toString())
            .toString()


        Fuel.post(CLOUD_API + "api/company/app/appusers?token=" + TOKEN).jsonBody(
            body_string
        ).responseObject(SimpleData.Deserializer()) { _, response, result ->
            println(response)

            val data = response.data

            if (data != null) {
                println("[response bytes] ${String(data)}")
            }
            runOnUiThread {
                indicator.hide()
                findViewById<Button>(R.id.add_sub_btn).let {
                    it.isEnabled = true
                }
            }

            val (simpleData, simpleError) = result
            if (simpleData != null && simpleError == null) {

                // Code 200 means the account was created. The list is reloaded and the indicator
                // shown again, and that reload's own handler hides it. Both fields are then
                // cleared. Any other code shows the server's msg and hides the indicator.
                if (simpleData.code == 200) {
                    this@ManagerActivity.datas.clear()
                    this@ManagerActivity.initSubAccountDatas()
                    runOnUiThread {
                        indicator.show()
                        findViewById<EditText>(R.id.sub_account_pw_edit_text).text.clear()
                        findViewById<EditText>(R.id.sub_user_name_edit_text).text.clear()
                        Toast.makeText(this@ManagerActivity,"已经添加子账号", Toast.LENGTH_LONG).show()
                    }
                } else {
                    runOnUiThread {
                        Toast.makeText(this@ManagerActivity,"" + simpleData.msg, Toast.LENGTH_LONG).show()
                        indicator.hide()
                    }
                }


            }

        }

    }

}
