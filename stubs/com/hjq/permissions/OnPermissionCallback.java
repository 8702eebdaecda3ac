// Stand-in for XXPermissions (com.hjq.permissions), which no registry here serves: the members this
// app calls, handing on to Android's own permission check and request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    void onGranted(List<String> permissions, boolean all);

    void onDenied(List<String> permissions, boolean never);
}
