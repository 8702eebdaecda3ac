package com.lorvetro.module.ui.activity

import java.util.Locale

enum class Language { zh_CN, en }

/** The weather module's language, from the default locale. */
val language: Language
    get() = if (Locale.getDefault().language == Locale.CHINESE.language) Language.zh_CN else Language.en
