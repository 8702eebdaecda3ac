/*
 * Reads the app's own package data: the version name, the label and the manifest meta-data.
 */
package com.elmemex.base.util

import android.content.Context
import android.content.pm.PackageManager

object PackageUtils {
    /**
     * A null versionName gives an empty string.
     */
    @JvmStatic
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /**
     * The application label that the package manager resolves, as text.
     */
    @JvmStatic
    fun getAppName(context: Context): String =
        context.applicationInfo.loadLabel(context.packageManager).toString()

    /** The manifest's meta-data [key] of the application, or "" where it has none. */
    @JvmStatic
    fun getAppMetaData(context: Context, key: String): String =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get(key)?.toString() ?: ""
}
