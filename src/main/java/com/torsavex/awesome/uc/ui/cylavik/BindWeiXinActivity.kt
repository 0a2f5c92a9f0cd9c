/*
 * Shows the WeChat binding layout through data binding and registers itself as the click listener
 * of wechatView. Both onClick and onChanged are empty, so taps and login-state updates have no
 * effect.
 */
package com.torsavex.awesome.uc.ui.cylavik

import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import com.torsavex.awesome.usercenter.LoginState
import app.ui.binding.WechatBaseBinding

/**
 * 绑定微信账号
 */
class BindWeiXinActivity : UcActivity(), View.OnClickListener {
    private var binding: WechatBaseBinding? = null

    override fun onChanged(response: LoginState?) {
    }

    override fun onClick(v: View) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.uc_login_bind_wechat)
        binding?.wechatView?.setOnClickListener(this)
    }
}
