/*
 * Lets the user calibrate a custom ruler and then read lengths from it. A dialog asks for the real
 * length matching the ruler's current span, and dividing by the view's getPx() gives pxLength.
 * Each count CustomRulerView later reports through the callback is multiplied by pxLength and
 * shown. pxLength stays 0 until a length is confirmed, so earlier callbacks display 0.00.
 * resetView switches between the tutorial/confirm state and the result/reset state.
 */
package com.elmemex.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.elmemex.measure.R
import com.elmemex.ui.dialog.CustomLengthDialog
import com.elmemex.widget.CustomRulerView

class CustomRulerActivity : AppCompatActivity(), CustomRulerView.Callback {
    // Length represented by one ruler pixel, set from the length entered in the dialog
    var pxLength = 0f
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_ruler)
        // Pads the root by the system-bar insets so content is not drawn under the status or
        // navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        initView()
        initEvent()
    }

    private fun initView(){
        resetView()
        findViewById<CustomRulerView>(R.id.custom_ruler).setCallback(this)
    }

    private fun initEvent() {
        findViewById<ImageView>(R.id.goBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.confirmBtn).setOnClickListener {
            // Example: entering 10 when getPx() returns 200 gives pxLength 0.05, so a later count
            // of 300 displays 15.00.
            CustomLengthDialog(this) { length ->
                pxLength = length / findViewById<CustomRulerView>(R.id.custom_ruler).getPx()
                findViewById<TextView>(R.id.result_view).text = String.format("%.2f", length)
                visible(
                    findViewById(R.id.resetBtn),
                    findViewById(R.id.result_view)
                )
                gone(
                    findViewById(R.id.rl_tutorial),
                    findViewById(R.id.confirmBtn)
                )
            }.show()
        }
        findViewById<ImageView>(R.id.close).setOnClickListener {
            gone(
                findViewById(R.id.rl_tutorial)
            )
        }
        findViewById<TextView>(R.id.resetBtn).setOnClickListener {
            resetView()
        }
    }

    /**
     * Runs at startup and from the reset button; it leaves pxLength unchanged, so later callbacks
     * still use the last calibration.
     */
    private fun resetView() {
        gone(
            findViewById(R.id.result_view),
            findViewById(R.id.resetBtn)
        )
        visible(
            findViewById(R.id.confirmBtn),
            findViewById(R.id.rl_tutorial)
        )

    }

    fun gone(vararg views: View) {
        for (view in views) {
            view.visibility = View.GONE
        }
    }

    fun visible(vararg views: View) {
        for (view in views) {
            view.visibility = View.VISIBLE
        }
    }

    /**
     * Overwrites the length shown by the confirm handler with the scaled count.
     */
    override fun result(count: Float) {
        findViewById<TextView>(R.id.result_view).text= String.format("%.2f", pxLength * count  )
    }
}
