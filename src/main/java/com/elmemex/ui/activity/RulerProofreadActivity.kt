/*
 * Full-screen page where the user sets a ruler view's length. Confirming returns
 * rulerProofread.unitCMLength in an extra keyed by CalibrationActivity.proofreadResultKey, and
 * cancelling closes without data.
 */
package com.elmemex.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.elmemex.measure.R
import kotlinx.android.synthetic.main.activity_ruler_proofread_cjy.*

/**
 * Description:自定义尺寸
 */
class RulerProofreadActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ruler_proofread_cjy)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        initClick()
    }

    private fun initClick() {
        // Without setResult the caller gets RESULT_CANCELED and no data, which is how it tells
        // cancel from confirm.
        cancel.setOnClickListener { finish() }
        ok.setOnClickListener {
            val intent = Intent()
            intent.putExtra(CalibrationActivity.proofreadResultKey, rulerProofread.unitCMLength)
            // The result code is RESULT_CANCELED, so the caller must read the extra rather than
            // test for RESULT_OK.
            setResult(RESULT_CANCELED, intent)
            finish()
        }
    }
}
