/*
 * Sets up the app process once at start: it begins X5 web core setup first, then lets AppCompat
 * load vector drawables from resources.
 */
package com.velbevo.FastShootPiPuls

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import com.tencent.smtt.sdk.QbSdk

class AppDelegate : Application() {

    override fun onCreate() {
        super.onCreate()
        initX5()

        // This is a process-wide flag, so it affects every AppCompat view created afterwards.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled (true)
    }

    private fun initX5(){
        val cb = object:QbSdk.PreInitCallback {
            override fun onViewInitFinished(p0: Boolean) {}
            override fun onCoreInitFinished() {}
        }
        //x5内核初始化接口
        QbSdk.initX5Environment(this, cb)
    }
}
