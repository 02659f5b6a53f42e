/*
 * Starts OneSignal and ExtraAdsManager at process launch, giving the ad manager its interstitial
 * unit and app IDs before any screen requests ads.
 */
package com.teltezo.tts

import android.content.Context
import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication

import com.onesignal.OneSignal

import ixsaza.cu.whatsdial.ExtraAdsManager

class SpotTheCatApp : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        OneSignal.startInit(this)
                .init()

        ExtraAdsManager.initManager(this, "ca-app-pub-0000000000000000/0000000000", "ca-app-pub-0000000000000000~0000000000")
    }


    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex is installed here, before onCreate runs, so classes in secondary dex files can
        // load.
        MultiDex.install(this)
    }
}
