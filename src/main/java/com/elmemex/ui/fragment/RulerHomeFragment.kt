/*
 * Builds the home screen of measuring tools. initView wires each tile to an activity, gating some
 * behind the VIP check in GetDataUtils.isVip and some behind runtime permission prompts through
 * PermissionUtils.askPermission. The flashlight tile stays inside the fragment and toggles the
 * torch directly, with isOpen carrying the state between taps. initView also creates an
 * AdController for the two ad containers. onResume passes those containers and the VIP hint views
 * to gone or visible on every resume, depending on VIP state, and swaps the avatar image by login
 * state.
 */
package com.elmemex.ui.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import android.widget.ImageView
import android.widget.RelativeLayout
import com.elmemex.ad.manager.AdController
import com.elmemex.base.baseclass.BaseFragment
import com.elmemex.base.util.IntentUtils
import com.elmemex.base.util.ToastUtils
import com.elmemex.base.util.permission.PermissionUtils
import com.elmemex.base.util.toast
import com.elmemex.measure.R
import com.elmemex.ui.CompassActivity
import com.elmemex.ui.CycleRulerActivity
import com.elmemex.ui.HandleActivity
import com.elmemex.ui.HorizontalActivity
import com.elmemex.ui.SoundActivity
import com.elmemex.ui.activity.CustomRulerActivity
import com.elmemex.ui.activity.CustomRulerActivity2
import com.elmemex.ui.activity.MirrorActivity
import com.elmemex.ui.activity.PayActivity
import com.elmemex.ui.activity.RangingActivity
import com.elmemex.ui.activity.RulerActivity
import com.elmemex.ui.activity.RulerActivity2
import com.elmemex.ui.dialog.CustomRulerFileSelectorDialog
import com.elmemex.utils.GetDataUtils

class RulerHomeFragment : BaseFragment() {
    /**
     * Holds the last torch state this fragment set. It starts false and each flashlight tap flips
     * it; nothing here reads the device's actual torch state back into it.
     */
    var isOpen = false
    private var adController: AdController? = null

    /**
     * Set by the host. While it is null, tapping the avatar does nothing because of the safe-call
     * invoke.
     */
    var toSetting:(()->Unit)?= null
    override fun getLayoutId() = R.layout.fragment_ruler_home_2

    /**
     * Every lookup goes through requireView, so this must run after the fragment's view exists.
     */
    override fun initView() {
        requireView().findViewById<ImageView>(R.id.avatar).setOnClickListener {
            toSetting?.invoke()
        }
        // Non-VIP users are sent to PayActivity instead of the ruler.
        requireView().findViewById<RelativeLayout>(R.id.rulerBtn).setOnClickListener {
            if (!GetDataUtils.isVip()){
                startActivity(Intent(context, PayActivity::class.java))
            }else{
                IntentUtils.toActivity(context, RulerActivity::class.java)
            }

        }
        requireView().findViewById<RelativeLayout>(R.id.cycleRulerBtn).setOnClickListener {
            // The activity start sits in the lambda handed to askPermission along with the
            // rationale text and the CAMERA permission, so opening the screen depends on when
            // askPermission calls that lambda.
            PermissionUtils.askPermission(mActivity, "我们将向您申请相机权限，该功能需要调用摄像头来获取当前场景信息", arrayOf(Manifest.permission.CAMERA)) {
                IntentUtils.toActivity(context, CycleRulerActivity::class.java)
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.flashBtn).setOnClickListener {
            openFlashLight()
        }

        requireView().findViewById<RelativeLayout>(R.id.dbBtn).setOnClickListener {
            PermissionUtils.askPermission(mActivity, "我们将向您申请录音权限，该功能需要调用麦克风来获取当前场景中的声音", arrayOf(Manifest.permission.RECORD_AUDIO)) {
                IntentUtils.toActivity(context, SoundActivity::class.java)
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.compassBtn).setOnClickListener {
            // Fine and coarse location are requested together in one call.
            PermissionUtils.askPermission(mActivity, "我们将向您申请位置权限，该功能需要获取当前位置信息", arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                IntentUtils.toActivity(context, CompassActivity::class.java)
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.gradienterBtn).setOnClickListener {
            IntentUtils.toActivity(context, HorizontalActivity::class.java)
        }

        requireView().findViewById<RelativeLayout>(R.id.distanceBtn).setOnClickListener {
            // Two gates apply in order, VIP first and then camera permission, so a non-VIP user is
            // never asked for the camera.
            if (!GetDataUtils.isVip()){
                startActivity(Intent(context, PayActivity::class.java))
            }else{
                PermissionUtils.askPermission(mActivity, "我们将向您申请相机权限，该功能需要调用摄像头来获取当前场景信息", arrayOf(Manifest.permission.CAMERA)) {
                    IntentUtils.toActivity(context, RangingActivity::class.java)
                }
            }

        }

        requireView().findViewById<RelativeLayout>(R.id.markBtn).setOnClickListener {
            PermissionUtils.askPermission(mActivity, "我们将向您申请相机权限，该功能需要调用摄像头来获取当前场景信息", arrayOf(Manifest.permission.CAMERA)) {
                IntentUtils.toActivity(context, HandleActivity::class.java)
            }
        }
        // This tile and the two custom ruler dialog and free ruler tiles call startActivity
        // directly rather than IntentUtils.toActivity.
        requireView().findViewById<RelativeLayout>(R.id.mirror).setOnClickListener {
            PermissionUtils.askPermission(mActivity, "我们将向您申请相机权限，该功能需要调用摄像头来拍摄图像", arrayOf(Manifest.permission.CAMERA)) {
                startActivity(Intent(context, MirrorActivity::class.java))
            }
        }
        // 以下为自定义尺子入口
        requireView().findViewById<RelativeLayout>(R.id.custom_ruler).setOnClickListener {
            IntentUtils.toActivity(context, CustomRulerActivity::class.java)
        }

        // A new dialog is built on every click, so each one carries a fresh callback. The chosen
        // key is forwarded to CustomRulerActivity2 under IMPORT_TYPE_KEY.
        // 自定义尺子
        requireView().findViewById<RelativeLayout>(R.id.custom_ruler_2).setOnClickListener {
            CustomRulerFileSelectorDialog(mActivity) { key ->
                val intent = Intent(mActivity, CustomRulerActivity2::class.java)
                intent.putExtra(CustomRulerActivity2.IMPORT_TYPE_KEY, key)
                startActivity(intent)
            }.show()
        }

        // 【免费版尺子】
        requireView().findViewById<RelativeLayout>(R.id.ruler2).setOnClickListener {
            // The free ruler has no VIP check, unlike the rulerBtn tile.
            startActivity(Intent(mActivity, RulerActivity2::class.java))
        }

        // The ad controller is built only while the fragment has an activity; otherwise
        // adController stays null and nothing is shown.
        activity?.let {
            // "list_page" is passed with the frameLayout container and the bannerAd container, the
            // same two views that onResume toggles.
            adController = AdController.Builder(it, "list_page")
                .setContainer(requireView().findViewById(R.id.frameLayout))
                .setBannerContainer(requireView().findViewById(R.id.bannerAd))
                .create()
            adController?.show()
        }

        // For a VIP user a tap here does nothing, while ivVip below shows a toast instead.
        requireView().findViewById<RelativeLayout>(R.id.rlVip).setOnClickListener {
            if (!GetDataUtils.isVip()) {
                startActivity(Intent(context,PayActivity::class.java))
            }
        }
        requireView().findViewById<ImageView>(R.id.ivVip).setOnClickListener {
            if (GetDataUtils.isVip()) {
                ToastUtils.getInstance(context).showShortToast("您已成为VIP")
            } else {
                startActivity(Intent(context,PayActivity::class.java))
            }
        }
    }

    /**
     * Toggles the torch on each call. Devices without FEATURE_CAMERA_FLASH get a toast, and isOpen
     * is left unchanged.
     */
    private fun openFlashLight() {

        if (!mActivity.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            toast(R.string.tips_flash)
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val cameraManager = mActivity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                // Fallback id used when no camera qualifies in the loop below.
                var camId = "0"
                // Every id is checked, and a later match overwrites an earlier one, so the last
                // qualifying camera wins. For example, ids 0 (back, flash), 1 (front) and 2 (back,
                // flash) give camId "2". If no camera reports a flash, camId stays "0".
                for (id in cameraManager.cameraIdList) {
                    val characteristics = cameraManager.getCameraCharacteristics(id)
                    val facing = characteristics.get(CameraCharacteristics.LENS_FACING)
                    // Only cameras reporting front facing are skipped; a camera with a null
                    // LENS_FACING still counts.
                    if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) continue
                    val flashState = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)
                    if (flashState == true) {
                        camId = id
                    }
                }
                // setTorchMode needs API 23, which is why the version check above picks this path.
                // It turns the torch on without opening the camera device, and throws while
                // another app holds the camera; isOpen then stays as it was.
                try {
                    if (!isOpen) {
                        cameraManager.setTorchMode(camId, true)
                        isOpen = true
                    } else {
                        cameraManager.setTorchMode(camId, false)
                        isOpen = false
                    }
                } catch (e: CameraAccessException) {
                    e.printStackTrace()
                }
            } else {
                // Path for older API levels: Camera.open() with no argument opens the first
                // back-facing camera.
                val camera = Camera.open()
                val parameters = camera.parameters
                if (!isOpen) {
                    parameters.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                    isOpen = true
                } else {
                    parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
                    isOpen = false
                }
                // The changed flash mode takes effect only once written back through this setter,
                // which happens before the camera is stopped and released.
                camera.parameters = parameters
                camera.stopPreview()
                camera.release()
            }
        }

    }

    /**
     * Runs on every resume, so returning from PayActivity refreshes the VIP and avatar views
     * without rebuilding the fragment.
     */
    override fun onResume() {
        super.onResume()
        // The same five views go to gone for VIP users and to visible otherwise, covering both ad
        // containers and the VIP prompt views.
        if(GetDataUtils.isVip()){
            gone(requireView().findViewById(R.id.bannerAd),requireView().findViewById(R.id.frameLayout),requireView().findViewById(R.id.ivVip),requireView().findViewById(R.id.arrow),requireView().findViewById(R.id.tv_vip_tip))
        }else{
            visible(requireView().findViewById(R.id.bannerAd),requireView().findViewById(R.id.frameLayout),requireView().findViewById(R.id.ivVip),requireView().findViewById(R.id.arrow),requireView().findViewById(R.id.tv_vip_tip))
        }
        // The avatar picture follows GetDataUtils.isLogin, switching between two mipmap images.
        if(GetDataUtils.isLogin()){
            requireView().findViewById<ImageView>(R.id.avatar).setImageResource(R.mipmap.ic_main_avatar_2)
        }else{
            requireView().findViewById<ImageView>(R.id.avatar).setImageResource(R.mipmap.ic_main_avatar_1)
        }
    }
}
