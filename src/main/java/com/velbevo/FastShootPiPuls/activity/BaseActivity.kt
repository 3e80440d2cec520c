/*
 * Shared base for the app's activities: it locks portrait orientation and gives subclasses storage
 * paths, unit and time helpers, keyboard helpers and a set of properties kept in one private
 * SharedPreferences file. Every string property reads through readStr and writes through save,
 * with null written as an empty string and an empty string read back as null, so null round-trips.
 * Int properties default to 0 when unset, and list properties are stored as one string joined with
 * "||". Every write commits synchronously.
 */
package com.velbevo.FastShootPiPuls.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.IBinder
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/*
 * Base Class for Activity
 */
@SuppressLint("Registered")
open class BaseActivity : AppCompatActivity() {

    /**
     * Result code that subclasses return up the chain to close a series of screens.
     */
    val RESULT_CLOSE = 9
    val RESULT_SELECT_FINISH = 88

    /**
     * Name of the single preferences file behind all the persisted properties below.
     */
    val prefs_name = "MyPrefsFile"

    open fun getDiskCachePath(context: Context): String {
        // External cache is chosen when external storage is mounted or built in; the !! throws if
        // the platform returns no directory.
        return if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
            context.externalCacheDir!!.path
        } else {
            context.cacheDir!!.path
        }
    }

    /**
     * Returns the external storage root with a trailing slash, or null under the same condition
     * that makes getDiskCachePath fall back to the internal cache.
     */
    open fun getDiskExternalPath(context: Context): String? {
        return if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
            Environment.getExternalStorageDirectory().absolutePath + "/"
        } else {
            null
        }
    }


    //相册信息配置文件
    var albums_json_path: String
        get() = Environment.getExternalStorageDirectory().absolutePath + "/paijiaDecorate"
        set(value) {}

    /**
     * The getter recomputes the path on every read, and the setter discards assigned values, as
     * with the other path properties here.
     */
    var cache_path: String?
        get() = getDiskCachePath(this)
        set(value) {}
    var picture_path: String
        get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath
        set(value) {}


    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Orientation is set before super.onCreate so the activity is created in portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    /**
     * Missing keys and stored empty strings both come back as null, which is how the string
     * setters' empty-string write for null reads back as null.
     */
    fun readStr(key: String): String? {
        val prefs = getSharedPreferences(prefs_name, Context.MODE_PRIVATE)
        val value = prefs?.getString(key, null)
        if (value != null && value.isEmpty())
            return null
        return value
    }

    /**
     * commit writes synchronously on the calling thread, and its success result is ignored.
     */
    fun save(key: String, str: String) {
        val preferences = getSharedPreferences(prefs_name, Context.MODE_PRIVATE) ?: return
        val editor = preferences?.edit() ?: return

        editor?.putString(key, str)
        editor?.commit()
    }

    fun readInt(key: String): Int {
        val prefs = getSharedPreferences(prefs_name, Context.MODE_PRIVATE)
        // Unset keys read as 0, so a stored 0 cannot be told apart from a value that was never
        // saved.
        return prefs.getInt(key, 0)
    }

    fun save(key: String, i: Int) {
        val preferences = getSharedPreferences(prefs_name, Context.MODE_PRIVATE) ?: return
        val editor = preferences.edit() ?: return

        editor.putInt(key, i)
        editor.commit()
    }

    var VERSION: String?
        get() = readStr("VERSION")
        set(value) = save("VERSION", value?: "")

    var CLOUD_API: String?
        get() = readStr("CLOUD_API")
        set(value) = save("CLOUD_API", value?: "")

    var CLOUD_FILE_API: String?
        get() = readStr("CLOUD_FILE_API")
        set(value) = save("CLOUD_FILE_API", value?: "")


    var CLOUD_APP_API: String?
        get() = readStr("CLOUD_APP_API")
        set(value) = save("CLOUD_APP_API", value?: "")

    var TOKEN: String?
        get() = readStr("TOKEN")
        set(value) = save("TOKEN", value?: "")


    var USER_NAME: String?
        get() = readStr("USER_NAME")
        set(value) = save("USER_NAME", value?: "")


    var AVATAR: String?
        get() = readStr("AVATAR")
        set(value) = save("AVATAR", value?: "")

    var PHONE: String?
        get() = readStr("PHONE")
        set(value) = save("PHONE", value?: "")

    var LOGIN_CACHE_NAME: String?
        get() = readStr("LOGIN_CACHE_NAME")
        set(value) = save("LOGIN_CACHE_NAME", value?: "")

    var LOGIN_CACHE_PW: String?
        get() = readStr("LOGIN_CACHE_PW")
        set(value) = save("LOGIN_CACHE_PW", value?: "")

    var FIRSTENTER: String?
        get() = readStr("FIRSTENTER")
        set(value) = save("FIRSTENTER", value?: "")

    //判断是否是子账号
    var IS_SUB_ACCOUNT: String?
        get() = readStr("IS_SUB_ACCOUNT")
        set(value) = save("IS_SUB_ACCOUNT", value?: "")

    //Default - Province/city/Aera
    var DEFAULT_PROVINCE: String?
        get() = readStr("DEFAULT_PROVINCE")
        set(value) = save("DEFAULT_PROVINCE", value ?: "")

    var DEFAULT_CITY: String?
        get() = readStr("DEFAULT_CITY")
        set(value) = save("DEFAULT_CITY", value ?: "")

    var DEFAULT_AERA: String?
        get() = readStr("DEFAULT_AERA")
        set(value) = save("DEFAULT_AERA", value ?: "")

    var DEFAULT_PROVINCE_ID: Int
        get() = readInt("DEFAULT_PROVINCE_ID")
        set(value) = save("DEFAULT_PROVINCE_ID", value)

    var DEFAULT_CITY_ID: Int
        get() = readInt("DEFAULT_CITY_ID")
        set(value) = save("DEFAULT_CITY_ID", value)

    var DEFAULT_AERA_ID: Int
        get() = readInt("DEFAULT_AERA_ID")
        set(value) = save("DEFAULT_AERA_ID", value)

    var MAX_APPUSER_COUNT: Int
        get() = readInt("MAX_APPUSER_COUNT")
        set(value) = save("MAX_APPUSER_COUNT", value)

    /**
     * Reads never return null: an unset key gives an empty list.
     */
    var SAVE_SHOOTED_PHOTOS: ArrayList<String>?
        get() = getStringList("SAVE_SHOOTED_PHOTOS")
        set(value) = saveStringList("SAVE_SHOOTED_PHOTOS", value)

    var SAVE_SCENE_NAME: ArrayList<String>?
        get() = getStringList("SAVE_SCENE_NAME")
        set(value) = saveStringList("SAVE_SCENE_NAME", value)

    var Shooted_Photos_Cache: String?
        get() = readStr("Shooted_Photos_Cache")
        set(value) = save("Shooted_Photos_Cache", value?: "")


    //判断软键盘弹出时 - 若点击EditText之外的地方隐藏软键盘
    fun isShouldHideKeyboard(v: View, event: MotionEvent): Boolean {
        // Only an EditText can trigger hiding; any other view returns false.
        if (v is EditText) {
            val l = intArrayOf(0, 0)
            v.getLocationInWindow(l)
            val left = l[0]
            val top = l[1]
            val bottom = top + v.height
            val right = left + v.width
            // Bounds are exclusive: with left 100 and width 200, a touch at x 100 or x 300 counts
            // as outside and returns true, while x 150 is inside and returns false.
            return !(event.x > left && event.x < right
                    && event.y > top && event.y < bottom)
        }
        return false
    }

    //隐藏键盘
    fun hideKeyboard(token: IBinder?) {
        // A null token, as from a view with no window, is ignored.
        if (token != null) {
            val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    //批量SP文件存储字符串数组
    fun getStringList(sKey: String): ArrayList<String> {
        val prefs = getSharedPreferences(prefs_name, Context.MODE_PRIVATE)
        val value = prefs.getString(sKey, "")

        // A missing or empty value gives an empty list, so a saved list holding one empty string
        // also reads back as empty.
        if (value == null || value == "")
            return arrayListOf()
        // Splits on the separator that saveStringList joins with: "a||b" gives [a, b], and an
        // element that itself contains "||" comes back as two.
        val items_array = value.split("||")
        val items: ArrayList<String> = arrayListOf()
        for (item in items_array) {
            items.add(item)
        }
        return items
    }

    fun saveStringList(sKey: String, datas: ArrayList<String>?) {
        val preferences = getSharedPreferences(prefs_name, Context.MODE_PRIVATE) ?: return
        val editor = preferences?.edit() ?: return

        // Null clears the key to an empty string, which getStringList reads as an empty list.
        if (datas == null) {
            editor.putString(sKey, "")
            editor.commit()
            return
        }

        var value = ""
        // The separator goes only between elements: [a, b, c] is stored as "a||b||c".
        for (i in 0 until datas.size) {
            value += datas[i]
            if (i < datas.size - 1)
                value += "||"
        }

        editor.putString(sKey, value)
        editor.commit()

    }

    //判断设备是否具备相应的能力或特性
    fun hasKitKat(): Boolean {
        return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT
    }
    fun hasLollipop(): Boolean {
        return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
    }

    /**
     * Rounds to nearest by adding 0.5 before truncating: at density 2.0, 10.3dp gives 20.6 + 0.5 =
     * 21.1, returned as 21. It uses the system display density rather than this activity's
     * resources.
     */
    fun dp2px(dpValue: Float): Int {
        val scale = Resources.getSystem().displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }


    /**
     * The inverse conversion with the same rounding: 25px at density 2.0 gives 12.5 + 0.5 = 13.
     */
    fun px2dip(pxValue: Float): Int {
        val scale = resources.displayMetrics.density
        return (pxValue / scale + 0.5f).toInt()
    }

    //获取当前时间
    fun getNow(): String {
        // On API 24 and later every field is zero-padded; the older branch prints numbers
        // unpadded, so a minute of 5 shows as 5 rather than 05.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date = Date()
            return formatter.format(date)
        } else {
            val calendar = Calendar.getInstance()
            // Calendar months start at 0, hence the + 1.
            return "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH] + 1}-${calendar[Calendar.DATE]} ${calendar[Calendar.HOUR_OF_DAY]}:${calendar[Calendar.MINUTE]}:${calendar[Calendar.SECOND]}"
        }
    }

    // 获取屏幕的Height
    open fun getDisplayHeight(): Int {
        val metric = DisplayMetrics()
        // A new DisplayMetrics is filled on each call, so the height reflects the display at call
        // time and nothing is cached.
        this.windowManager.defaultDisplay.getMetrics(metric)
        val height = metric.heightPixels   // 屏幕高度（像素）
        return height
    }


}
