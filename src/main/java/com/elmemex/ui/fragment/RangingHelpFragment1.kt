package com.elmemex.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.elmemex.measure.R

/** The ranging help's first page; its button closes the help through [setToDo]'s action. */
open class RangingHelpFragment1 : Fragment() {

    protected open val tip = "1. 输入手机离地面的高度（默认1.5米，约为胸前的高度）。"
    private var toDo: (() -> Unit)? = null

    fun setToDo(toDo: () -> Unit) {
        this.toDo = toDo
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_ranging_help, container, false).apply {
            findViewById<TextView>(R.id.tv_tip).text = tip
            findViewById<View>(R.id.know).setOnClickListener { toDo?.invoke() }
        }
}
