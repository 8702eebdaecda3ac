package com.elmemex.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.elmemex.measure.R
import com.elmemex.widget.BankProofreadView

class BankProofreadActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bank_proofread_cjy)
        // Fullscreen is requested after the content view is set, so the layout is drawn without
        // the status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        findViewById<ImageView>(R.id.bankCardWidth).isSelected = true
        initClick()
    }

    private fun initClick() {
        findViewById<ImageView>(R.id.bankCardWidth).setOnClickListener {
            it.isSelected = !it.isSelected
            // Keeps the two toggles mutually exclusive: the height toggle always shows the
            // opposite of width, and the card is matched by the selected one.
            findViewById<ImageView>(R.id.bankCardHeight).isSelected = !it.isSelected
            findViewById<BankProofreadView>(R.id.bankProofread).setWidth(it.isSelected)
        }
        findViewById<ImageView>(R.id.bankCardHeight).setOnClickListener {
            it.isSelected = !it.isSelected
            findViewById<ImageView>(R.id.bankCardWidth).isSelected = !it.isSelected
            findViewById<BankProofreadView>(R.id.bankProofread).setWidth(!it.isSelected)
        }
        findViewById<Button>(R.id.cancel).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.ok).setOnClickListener {
            val intent = Intent()
            // Returns the view's unitCMLength under the key CalibrationActivity reads back.
            intent.putExtra(CalibrationActivity.proofreadResultKey, findViewById<BankProofreadView>(R.id.bankProofread).unitCMLength)
            // The result code is RESULT_CANCELED, so the caller must read the extra rather than
            // test for RESULT_OK.
            setResult(RESULT_CANCELED, intent)
            finish()
        }
    }
}
