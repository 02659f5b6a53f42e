// Stand-in for the OneSignal push-notification SDK, which no registry here serves: its push server
// can't be had, so init() starts nothing.
package com.onesignal

import android.content.Context

object OneSignal {
    fun startInit(context: Context) = Builder()

    class Builder {
        fun init() {
        }
    }
}
