// Replaces kpermissions, whose served versions need AndroidX: a runtime permission request for the
// Support Library's FragmentActivity, with only the members that the app calls.
package com.fondesa.kpermissions

import android.content.pm.PackageManager
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat

class PermissionRequestBuilder(private val activity: FragmentActivity, private val permissions: Array<out String>) {
    fun build() = PermissionRequest(activity, permissions)
}

class PermissionRequest(private val activity: FragmentActivity, private val permissions: Array<out String>) {
    var acceptedCallback: ((List<String>) -> Unit)? = null

    /** Runs the callback at once when all are granted, else asks the user through a headless fragment. */
    fun send() {
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            acceptedCallback?.invoke(permissions.toList())
            return
        }
        val fragment = PermissionFragment()
        fragment.request = this
        activity.supportFragmentManager.beginTransaction().add(fragment, PermissionFragment::class.java.name).commitNow()
        fragment.requestPermissions(permissions, 1)
    }
}

class PermissionFragment : Fragment() {
    var request: PermissionRequest? = null

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // A denial runs nothing.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            request?.acceptedCallback?.invoke(permissions.toList())
        }
        fragmentManager?.beginTransaction()?.remove(this)?.commit()
    }
}
