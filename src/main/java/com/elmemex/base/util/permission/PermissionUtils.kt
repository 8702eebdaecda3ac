/*
 * Runs an action only once the given permissions are held. If they are already granted, the action
 * runs at once. Otherwise a PermissionDialog explains why they are needed. Its confirm button
 * shows a hint popup and asks for the permissions through XXPermissions. The action runs only if
 * every permission is granted.
 */
package com.elmemex.base.util.permission

import android.content.Context
import android.widget.Toast
import com.elmemex.base.baseclass.ForegroundObserver
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

object PermissionUtils{
    fun askPermission(context: Context,msg :String,permission:Array<String>, method:()->Unit){
        if(XXPermissions.isGranted(context,arrayOf(permission))){
            method()
        }else{
            PermissionDialog(context){
                // The flag is set before the system request and is not reset anywhere in this
                // method.
                ForegroundObserver.hideAd = true
                val hintDialog = PermissionPopDialog(context)
                // The hint stays up during the request and is closed in both the grant and the
                // denial callbacks.
                hintDialog.setMsg(msg).show()
                XXPermissions.with(context)
                    .permission(arrayOf(permission))
                    .request(object : OnPermissionCallback {
                        override fun onGranted(permissions: List<String>, all: Boolean) {
                            if(hintDialog.isShowing)
                                hintDialog.dismiss()
                            // On a partial grant the hint is closed but the action is skipped, and
                            // no toast is shown.
                            if (all) {
                                method()
                            }
                        }

                        override fun onDenied(permissions: List<String>, never: Boolean) {
                            if(hintDialog.isShowing)
                                hintDialog.dismiss()
                            // Every denial shows the same toast, whether or not never is true.
                            Toast.makeText(context,"缺少权限,请手动开启该权限",Toast.LENGTH_SHORT).show()
                        }
                    })
            }.setMsg(msg).show()
        }
    }
}
