/*
 * Home screen listing the measuring tools, with a menu icon that leads to OtherToolsActivity. Most
 * buttons open a tool activity; those needing camera, microphone or location start it from the
 * callback passed to PermissionUtils.askPermission instead of directly. The flash button toggles
 * the torch in place, through CameraManager on Android M and later or the legacy Camera API before
 * that, with isOpen holding the assumed state between taps. Back is replaced by an exit dialog,
 * and onResume and onPause report the page to Umeng analytics.
 */
package com.elmemex.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Camera
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import android.widget.RelativeLayout
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.IntentUtils
import com.elmemex.base.util.permission.PermissionUtils
import com.elmemex.base.util.toast
import com.elmemex.measure.R
import com.elmemex.ui.activity.RangingActivity
import com.elmemex.ui.activity.RulerActivity
import com.elmemex.widget.ExitDialog
import com.umeng.analytics.MobclickAgent

class RulerHomeActivity : BaseActivity() {
    /**
     * Starts false, so the first tap always asks for the torch to be turned on.
     */
    var isOpen = false
    private val REQUEST_PERMISSION_CODE = 303
    override fun getLayoutId(): Int = R.layout.activity_ruler_home


    override fun initView() {
        // No back arrow on this screen; leaving goes through onBackPressed and its exit dialog.
        setShowBackImg(false)
        setTitleText("测量工具")
        setActionBarRightIcon(R.drawable.menu){
            IntentUtils.toActivity(this,OtherToolsActivity::class.java)
        }

        findViewById<RelativeLayout>(R.id.rulerBtn).setOnClickListener {
            IntentUtils.toActivity(this, RulerActivity::class.java)
        }
        findViewById<RelativeLayout>(R.id.cycleRulerBtn).setOnClickListener {
            PermissionUtils.askPermission(
                this,
                "我们将向您申请相机权限，该功能需要调用摄像头来获取当前场景信息",
                arrayOf(Manifest.permission.CAMERA)
            ) {
                IntentUtils.toActivity(this, CycleRulerActivity::class.java)
            }
        }
        findViewById<RelativeLayout>(R.id.flashBtn).setOnClickListener {
            openFlashLight()
        }
        findViewById<RelativeLayout>(R.id.dbBtn).setOnClickListener {
            PermissionUtils.askPermission(
                this,
                "我们将向您申请录音权限，该功能需要调用麦克风来获取当前场景中的声音",
                arrayOf(Manifest.permission.RECORD_AUDIO)
            ) {
                IntentUtils.toActivity(this, SoundActivity::class.java)
            }
        }
        findViewById<RelativeLayout>(R.id.compassBtn).setOnClickListener {
            // Both fine and coarse location are requested for the compass.
            PermissionUtils.askPermission(
                this,
                "我们将向您申请位置权限，该功能需要获取当前位置信息",
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ) {
                IntentUtils.toActivity(this, CompassActivity::class.java)
            }
        }
        findViewById<RelativeLayout>(R.id.gradienterBtn).setOnClickListener {
            IntentUtils.toActivity(this, HorizontalActivity::class.java)
        }
        findViewById<RelativeLayout>(R.id.distanceBtn).setOnClickListener {
            PermissionUtils.askPermission(
                this,
                "我们将向您申请相机权限，该功能需要调用摄像头来获取当前场景信息",
                arrayOf(Manifest.permission.CAMERA)
            ) {
                IntentUtils.toActivity(this, RangingActivity::class.java)
            }
        }
        findViewById<RelativeLayout>(R.id.markBtn).setOnClickListener {
            PermissionUtils.askPermission(
                this,
                "我们将向您申请相机权限，该功能需要调用摄像头来获取当前场景信息",
                arrayOf(Manifest.permission.CAMERA)
            ) {
                IntentUtils.toActivity(this, HandleActivity::class.java)
            }
        }
    }

    private fun openFlashLight() {
        // Devices without a flash are stopped here, before any camera service is touched.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            toast("当前手机不支持闪光灯")
        } else {
            // setTorchMode exists only from API 23, so older devices take the legacy Camera branch
            // below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val cameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
                // Fallback id used when no camera matches the filter below.
                var cameraId = "0"
                // The loop does not break, so the last matching id wins: with ids "0", "1", "2"
                // where "0" and "2" are rear cameras with flash, cameraId ends as "2". A null
                // LENS_FACING also passes the not-front test.
                for (id in cameraManager.cameraIdList) {
                    val cameraCharacteristics =
                        cameraManager.getCameraCharacteristics(id)
                    //如果当前相机不是前置相机且带有闪光灯
                    if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) != CameraCharacteristics.LENS_FACING_FRONT
                        && cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
                    ) {
                        //设置Id值为当前相机Id
                        cameraId = id
                    }
                }
                // isOpen only tracks toggles made from this screen. If another app changes the
                // torch, the next tap can repeat the current state instead of flipping it. While
                // another app holds the camera, setTorchMode throws and isOpen stays as it was.
                try {
                    if (!isOpen) {
                        cameraManager.setTorchMode(cameraId, true)
                        isOpen = true
                    } else {
                        cameraManager.setTorchMode(cameraId, false)
                        isOpen = false
                    }
                } catch (e: CameraAccessException) {
                    e.printStackTrace()
                }
            } else {
                // In this branch the camera is opened, configured and released within the same
                // tap, and isOpen flips before the parameters are applied.
                val camera = Camera.open()
                val parameters = camera.parameters
                if (!isOpen) {
                    isOpen = true
                    parameters.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                } else {
                    isOpen = false
                    parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
                }
                camera.parameters = parameters
                camera.stopPreview()
                camera.release()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with MobclickAgent.onPause below so Umeng can time visits to this page.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }


    override fun onBackPressed() {
        // super is not called, so Back never finishes the activity here; closing is left to
        // ExitDialog.
        ExitDialog(this).show()
    }

    override fun isActionBar(): Boolean = true
}
