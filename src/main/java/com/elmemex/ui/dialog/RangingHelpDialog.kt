/*
 * Dialog that pages through two help fragments in a ViewPager2, with two dot images tracking the
 * selected page. Each fragment is given a setToDo lambda that dismisses the dialog, so either page
 * can close it. The adapter casts mContext to FragmentActivity, so the dialog must be built with a
 * FragmentActivity context or the cast throws ClassCastException.
 */
package com.elmemex.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.elmemex.measure.R
import com.elmemex.ui.fragment.RangingHelpFragment1
import com.elmemex.ui.fragment.RangingHelpFragment2

class RangingHelpDialog(val mContext: Context) : Dialog(mContext, R.style.MyDialog) {

    /**
     * The lazy delegates create each fragment once, so setToDo and the adapter work on the same
     * instances.
     */
    private val fragment1 by lazy { RangingHelpFragment1() }
    private val fragment2 by lazy { RangingHelpFragment2() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_ranging_help)
        // Only the width is overridden; the height comes from the theme and layout.
        window?.attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT

        fragment1.setToDo {
            dismiss()
        }
        fragment2.setToDo {
            dismiss()
        }
        val fragments = listOf<Fragment>(fragment1, fragment2)
        // createFragment returns the pre-built instances that were given setToDo, not new ones,
        // under the activity's FragmentManager.
        findViewById<ViewPager2>(R.id.viewPage).adapter = object : FragmentStateAdapter(mContext as FragmentActivity) {
            override fun getItemCount(): Int = fragments.size

            override fun createFragment(position: Int): Fragment = fragments[position]
        }
        findViewById<ViewPager2>(R.id.viewPage).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Position 0 highlights iv1; any other position, which with two pages means 1,
                // highlights iv2.
                if (position == 0) {
                    findViewById<ImageView>(R.id.iv1).setImageResource(R.drawable.shape_ranging_help_dot_y)
                    findViewById<ImageView>(R.id.iv2).setImageResource(R.drawable.shape_ranging_help_dot_n)
                } else {
                    findViewById<ImageView>(R.id.iv1).setImageResource(R.drawable.shape_ranging_help_dot_n)
                    findViewById<ImageView>(R.id.iv2).setImageResource(R.drawable.shape_ranging_help_dot_y)
                }
            }
        })
        // A limit equal to the page count, 2, keeps both fragments created and attached rather
        // than building them on swipe.
        findViewById<ViewPager2>(R.id.viewPage).offscreenPageLimit = fragments.size


    }
}
