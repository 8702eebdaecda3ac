package com.elmemex.ui.activity

import android.content.Intent
import android.view.View
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.toast
import com.elmemex.measure.R

/** Calibrates the ruler by a bank card or a real ruler, and stores the pixels per cm it gives. */
class CalibrationActivity : BaseActivity() {

    companion object {
        const val proofreadResultKey = "proofread_result"
    }

    override fun getLayoutId() = R.layout.activity_calibration

    override fun isActionBar() = true

    override fun initView() {
        setTitleText("校准")
        findViewById<View>(R.id.bankProofread).setOnClickListener {
            startActivityForResult(Intent(this, BankProofreadActivity::class.java), 1)
        }
        findViewById<View>(R.id.rulerProofread).setOnClickListener {
            startActivityForResult(Intent(this, RulerProofreadActivity::class.java), 2)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both proofread screens answer with RESULT_CANCELED, so the extra alone tells a result.
        val unit = data?.getFloatExtra(proofreadResultKey, 0f) ?: 0f
        if (unit > 0) {
            SPUtil.getInstance().putString(RulerActivity.PX_PER_CM_KEY, unit.toString())
            toast("校准完成")
            finish()
        }
    }
}
