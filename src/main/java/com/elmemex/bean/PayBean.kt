package com.elmemex.bean

/** A VIP plan: its order id, duration, price and the order's subject and body. */
data class PayBean(
    val id: String,
    val time: String,
    val money: Double,
    var checked: Boolean,
    val subject: String,
    val body: String
)
