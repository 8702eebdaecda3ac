package com.elmemex.ui.fragment

/** The ranging help's second page. */
class RangingHelpFragment2 : RangingHelpFragment1() {
    override val tip = "2. 让画面中心对准被测物体与地面的交点，点击测量；对准地平线以上时无法测量。"
}
