/*
 * Reads three fields, rejects any that is zero, negative or unreadable, and writes the two results
 * as text with two decimals.
 */
package com.elmemex.main.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.toast
import com.elmemex.measure.R
import kotlin.math.pow

/**
 * The mortgage calculator: a loan repaid in equal monthly instalments, from its amount, yearly
 * rate (%) and years, gives the monthly payment and the total interest.
 */
class HomeActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_house_loan

    override fun isActionBar() = true

    override fun initView() {
        setTitleText("房贷计算器")
        findViewById<View>(R.id.calculate).setOnClickListener { calculate() }
    }

    /**
     * Blank or unparsable input reads as 0.0, which the check below rejects.
     */
    private fun value(id: Int) = findViewById<EditText>(id).text.toString().toDoubleOrNull() ?: 0.0

    private fun calculate() {
        val amount = value(R.id.et_amount)
        val rate = value(R.id.et_rate)
        val years = value(R.id.et_years)
        if (amount <= 0 || rate <= 0 || years <= 0) {
            toast("请填写贷款金额、年利率和贷款年限")
            return
        }
        // Worked case: 100000 at 6% for 1 year gives r 0.005, n 12, growth about 1.0617, a monthly
        // payment of 8606.64 and interest of 3279.68.
        val r = rate / 100 / 12
        // Truncates, so 1.5 years gives 18 months but 1.05 years gives 12.
        val n = (years * 12).toInt()
        val growth = (1 + r).pow(n)
        val monthly = amount * r * growth / (growth - 1)
        findViewById<TextView>(R.id.tv_monthly).text = String.format("每月月供: %.2f 元", monthly)
        findViewById<TextView>(R.id.tv_interest).text = String.format("支付利息: %.2f 元", monthly * n - amount)
    }
}
