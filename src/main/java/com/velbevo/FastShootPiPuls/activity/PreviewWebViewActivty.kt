/*
 * Shows a web page for the id passed in the "ids" extra inside a configured WebView, with a title
 * bar whose back button and share action follow the page. onCreate runs initUI first, which adds
 * the hidden share action and positions the title bar, and then initWebview, which sets the cookie
 * and loads the page. After each page finishes, its window.open is replaced so that it calls
 * open() on the JsToJava object registered as "Android", and open() loads the link in this same
 * view. Links containing "panoview" reveal the share action and are stored in panoUrl, which is
 * sent to WeChat together with the last page title. The lv_block indicator is shown on each load
 * and hidden when progress reaches 100.
 */
package com.velbevo.FastShootPiPuls.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.children

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.velbevo.FastShootPiPuls.Constraint
import com.velbevo.FastShootPiPuls.R
import com.velbevo.FastShootPiPuls.ui.TitleBar
import kotlinx.android.synthetic.main.preview_webview_activity.*

class PreviewWebViewActivty : NavigationActivity() {
    // Share action view returned by titlebar.addAction in initUI; it stays invisible until open()
    // receives a URL containing "panoview".
    var sharelable: TextView? = null
    // Raw text of the last "panoview" link passed to open(), and the URL the share action sends;
    // empty until such a link arrives.
    var panoUrl = ""
    // Latest title from onReceivedTitle; when it is empty the share action falls back to
    // Constraint.defaultShareTitle.
    var shareTitle = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.preview_webview_activity)
        // initUI runs first so sharelable already exists before the page can call open() and try
        // to reveal it.
        initUI()
        initWebview()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebview() {
        // The extra becomes the last path segment of the URL loaded at the end of this method.
        var companyId = intent.getStringExtra("ids")
        val webSettings = webview!!.settings


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // https 页面不加载 http 内容
            webview!!.settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        webSettings.javaScriptEnabled = true
        webSettings.allowFileAccess = false

        webSettings.builtInZoomControls = true

        // With no cache, every load, including going back, fetches the content again.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.databaseEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.setGeolocationEnabled(true) // 启用地理定位

        webSettings.setSupportMultipleWindows(true) // 允许多窗口

        webSettings.defaultTextEncodingName = "utf-8"
        // 图片自动加载
        webSettings.loadsImagesAutomatically = true

        //启用调试
        WebView.setWebContentsDebuggingEnabled(true)

        // Every navigation is cancelled by returning true, and only http or https URLs are then
        // reloaded in this same WebView, so links with any other scheme do nothing.
        webview!!.setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {
                if (isWebUrl(url)) {
                    webview.loadUrl(url)
                }

                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {

                // A newly loaded page starts with its own window object, so the override has to be
                // injected again after every finished page; the callback only prints the script's
                // result.
                super.onPageFinished(view, url)
                // 将页面的 window.open 转到 JsToJava.open
                webview.evaluateJavascript(
                    """
                    window.open = function(url){
                         Android.open(url);
                    }
                 
                 """
                ) {
                    println(it)
                }

            }


        })

        val myWebChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // Title bar and shareTitle are updated on the UI thread.
                runOnUiThread {
                    titlebar.setTitle(title.toString())
                    shareTitle = title ?: ""
                }

            }

            override fun onProgressChanged(p0: WebView?, newProgress: Int) {
                super.onProgressChanged(p0, newProgress)
                // Only a value of exactly 100 hides the indicator; initWebview and open() show it
                // again for each new load.
                if (newProgress == 100) {
                    runOnUiThread {
                        lv_block.visibility = View.INVISIBLE
                        lv_block.stopAnim()
                    }

                }

            }
        }

        webview.setWebChromeClient(myWebChromeClient)
        // This name must match the "Android" object that the injected window.open script calls.
        webview.addJavascriptInterface(JsToJava(), "Android");
        //设置监听器
        webview.setOnKeyListener { view, keyCode, event ->
            //为true表示处理了按键
            //按键事件只处理返回键，按下时
            if (event.action == KeyEvent.ACTION_DOWN) {
                // Only a back key press with history is consumed; any other key or event returns
                // false, so the activity's onKeyDown still receives it.
                if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
                    webview.goBack()
                    return@setOnKeyListener true
                }
            }
            false
        }
        var cookieManager = CookieManager.getInstance()
        // The cookie is set before loadUrl so that the first request already carries
        // login_company_ticket.
        cookieManager.setCookie(
            Constraint.cookieDomain,
            "login_company_ticket=" + TOKEN
        )
        cookieManager.setAcceptThirdPartyCookies(webview, true)
        webview.loadUrl(CLOUD_APP_API + "business/decoration/" + companyId)

        lv_block.visibility = View.VISIBLE
        lv_block.startAnim()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is detached from its parent layout "view" before it is destroyed.
        view.removeView(webview)
        webview.destroy()
    }

    // Back with history steps back in the page; without history, and for every other key, the
    // default handling runs.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //这里重写回退按钮
            if (webview != null && webview!!.canGoBack()) {
                //如果WebView存在并且可以回退，那么返回True
                webview!!.goBack()
                //goBack()表示返回WebView的上一页面
                return true
            }
            return super.onKeyDown(keyCode, event)
        }
        return super.onKeyDown(keyCode, event)
    }

    // Methods here are callable from page script; open() switches to runOnUiThread before touching
    // views or the WebView.
    inner class JsToJava {
        @JavascriptInterface
        fun tell(text: String) {

            println(text)
        }

        //截取页面的所有的链接，在自定义webview中打开
        @JavascriptInterface
        fun open(text: String) {
            println(text)
            runOnUiThread {
                if (!isWebUrl(if (text.startsWith("//")) "http:" + text else text)) {
                    return@runOnUiThread
                }
                // panoUrl keeps the text exactly as received, so a protocol-relative link is
                // stored without "http:".
                if (text.contains("panoview")) {
                    sharelable?.visibility = View.VISIBLE
                    panoUrl = text
                    println(panoUrl)
                }
                // The length check guards the text[1] access; the branches differ only in
                // prefixing "http:" when the text begins with "//".
                if (text.length >= 2) {
                    if (text[0].toString() + text[1].toString() == "//") {

                        webview.loadUrl("http:" + text)
                        lv_block.visibility = View.VISIBLE
                        lv_block.startAnim()

                    } else {
                        webview.loadUrl(text)
                        lv_block.visibility = View.VISIBLE
                        lv_block.startAnim()
                    }
                } else {
                    webview.loadUrl(text)
                    lv_block.visibility = View.VISIBLE
                    lv_block.startAnim()
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initUI() {
        if (hasKitKat() && !hasLollipop()) {//4.4到5.0
            //创建透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        } else if (hasLollipop()) { //5.0以上
            //取消状态栏和导航栏透明
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            //添加Flag把状态栏设为可绘制模式
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            //设置状态栏颜色为透明
            window.statusBarColor = Color.TRANSPARENT
        }
        //如果是6.0以上将状态栏文字改为黑色，并透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On M and above this assignment replaces the flags set above, dropping LAYOUT_STABLE
            // and adding the light status bar.
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        // The leading 00 alpha byte in "#0064b4ff" makes the title bar background fully
        // transparent.
        titlebar.setBackgroundColor(Color.parseColor("#0064b4ff"))
        titlebar.setTitleColor(Color.BLACK)
        titlebar.setActionTextColor(Color.parseColor("#007aff"))
        titlebar.setLeftVisible(true)
        titlebar.setLeftText("返回")
        titlebar.setLeftTextColor(Color.parseColor("#0487FF"))
        titlebar.setLeftImageResource(R.drawable.back_icon_blue)
        titlebar.setTitle("预览")
        titlebar.setDividerColor(Color.TRANSPARENT)
        // Steps back in the page history if possible, otherwise closes the activity.
        titlebar.setLeftClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (webview != null && webview!!.canGoBack()) {
                    //如果WebView存在并且可以回退，那么返回上一页面
                    webview!!.goBack()
                } else
                    finish() //没得退 退出此视图
            }

        })

        titlebar.setActionTextColor(Color.parseColor("#007aff"))
        val action = object : TitleBar.TextAction("分享") {
            override fun performAction(view: View?) {
                // type keeps its default of 0, so the share goes to a chat session rather than the
                // timeline.
                shareWebToWX(panoUrl,if(shareTitle.length==0) Constraint.defaultShareTitle else shareTitle,Constraint.defaultShareDescribe)
            }
        }
        // The view returned by addAction is kept as a TextView so that open() can make it visible
        // later.
        sharelable = (titlebar.addAction(action) as TextView)
        sharelable?.visibility = View.INVISIBLE
        val set = ConstraintSet()
        val layout = findViewById<ConstraintLayout>(R.id.view)
        // ConstraintSet.clone needs an id on every child, so children without one get a generated
        // id first.
        layout.children.forEach { view ->
            if (view.id === View.NO_ID) {
                view.id = View.generateViewId()
            }
        }
        set.clone(findViewById<ConstraintLayout>(R.id.view))
        // The title bar's top is connected to the parent's top with a margin of
        // getNativeBarHeight(), leaving that space free in the full-screen layout.
        set.connect(titlebar.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, getNativeBarHeight())
        set.applyTo(findViewById<ConstraintLayout>(R.id.view))
    }

    private fun isWebUrl(url: String?): Boolean {
        val scheme = url?.let { Uri.parse(it).scheme } ?: return false
        return scheme.equals("http", true) || scheme.equals("https", true)
    }

    private fun shareWebToWX(url:String,title:String,description:String,type:Int = 0){
        shareWithoutImage(url,title,description,type)
    }

    //分享网页到微信
    fun shareWithoutImage(url:String,title:String,description:String,type:Int = 0) {
        // The app is registered before the install check; if WeChat is missing or too old, a toast
        // is shown and nothing is sent.
        val iwxapi = WXAPIFactory.createWXAPI(this, Constraint.WX_ID, true)
        iwxapi.registerApp(Constraint.WX_ID)
        if (!iwxapi.isWXAppInstalled) {
            Toast.makeText(this, "没有检测到微信或者微信版本过低", Toast.LENGTH_LONG).show()
            return
        }
        val webpage = WXWebpageObject()
        webpage.webpageUrl = url
        val msg = WXMediaMessage(webpage)
        msg.title = title
        msg.description = description
        msg.setThumbImage(null)
        val req = SendMessageToWX.Req()
        // The current time in milliseconds is used as the request's transaction id.
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg
        // 0 sends to a chat session; any other value sends to the timeline.
        if (type == 0) { //微信好友
            req.scene = SendMessageToWX.Req.WXSceneSession
        } else { //微信朋友圈
            req.scene = SendMessageToWX.Req.WXSceneTimeline
        }
        iwxapi.sendReq(req)
    }


}
