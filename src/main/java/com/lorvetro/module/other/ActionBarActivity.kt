package com.lorvetro.module.other

import com.elmemex.base.baseclass.BaseActivity

/** A BaseActivity under the action bar, with an icon on its right. */
abstract class ActionBarActivity : BaseActivity() {

    override fun isActionBar() = true

    fun setRightIcon(icon: Int, onClick: () -> Unit) = setActionBarRightIcon(icon, onClick)
}
