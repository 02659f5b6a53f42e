// Replaces kpermissions' extension functions (see PermissionRequest.kt).
package com.fondesa.kpermissions.extension

import android.support.v4.app.FragmentActivity

import com.fondesa.kpermissions.PermissionRequest
import com.fondesa.kpermissions.PermissionRequestBuilder

fun FragmentActivity.permissionsBuilder(vararg permissions: String) = PermissionRequestBuilder(this, permissions)

/** Registers the callback that takes the accepted permissions. */
fun PermissionRequest.onAccepted(callback: (List<String>) -> Unit): PermissionRequest {
    acceptedCallback = callback
    return this
}
