/*
 * Receives WeChat SDK callbacks: onCreate hands the launching intent to the SDK, which calls onReq
 * or onResp on this activity, and a handled response closes the screen.
 */
package com.velbevo.FastShootPiPuls.wxapi

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.velbevo.FastShootPiPuls.Constraint

class WXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {
    private var REQUEST_PAY = 100
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing this activity as the handler routes the parsed intent to onReq or onResp.
        WXAPIFactory.createWXAPI(this, Constraint.WX_ID, false).handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {

    }

    override fun onResp(resp: BaseResp?) {
        // A null response returns early and leaves the activity open.
        resp ?: return
        // WeChat result codes: -4 auth denied, -2 user cancelled, 0 success
        when(resp.errCode) {
            BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                // Every handled code only finishes the activity, and any other code leaves it
                // open.
                finish()
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                finish()
            }
            BaseResp.ErrCode.ERR_OK -> {
                finish()
            }
        }

    }


}
