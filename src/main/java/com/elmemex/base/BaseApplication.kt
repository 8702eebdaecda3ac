package com.elmemex.base

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.elmemex.base.baseclass.ForegroundObserver
import com.elmemex.base.util.PackageUtils
import com.elmemex.base.util.SPUtil

open class BaseApplication : Application() {

    companion object {
        @JvmStatic
        lateinit var application: Application

        @JvmField
        val handler = Handler(Looper.getMainLooper())

        /**
         * Empty where the manifest has no CHANNEL meta-data.
         */
        @JvmStatic
        var channel = ""

        /** The route groups that ARouter's compiler wrote for this app, registered by name. */
        private val routeGroups = listOf("arouter", "ad", "app", "house", "ruler", "weather")
    }

    override fun onCreate() {
        super.onCreate()
        // Both holders are set first, since IntentUtils reads BaseConstant.application.
        application = this
        BaseConstant.application = this
        channel = PackageUtils.getAppMetaData(this, "CHANNEL")
        // Must run before any activity starts: SPUtil.getInstance() throws until then.
        SPUtil.init(this)
        // A single observer for the whole process. It counts started activities to tell when the
        // app returns.
        registerActivityLifecycleCallbacks(ForegroundObserver())
        // ARouter finds its route classes by scanning the APK's dex; where there is none to scan,
        // it would know no route, so the groups are handed to it before init.
        for (group in routeGroups) {
            try {
                // The generated class name for a group, e.g. for "ad":
                // com.alibaba.android.arouter.routes.ARouter$$Group$$ad.
                val cls = Class.forName("com.alibaba.android.arouter.routes.ARouter$\$Group$\$$group")
                LogisticsCenter.addRouteGroupDynamic(group, cls.newInstance() as IRouteGroup)
            } catch (e: ClassNotFoundException) {
            }
        }
        ARouter.init(this)
    }
}
