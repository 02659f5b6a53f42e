/*
 * Checks under Robolectric that ExtraAdsManager.showInterstitial runs the given action on every
 * call, but shows an interstitial at most once per 120 seconds of Joda time. showAt pins the
 * clock, calls it and reports whether the ad was used up.
 */
package com.teltezo.tts

import android.os.Looper

import ixsaza.cu.whatsdial.ExtraAdsManager

import org.joda.time.DateTimeUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The application, SpotTheCatApp, has set up ExtraAdsManager before each test. */
@RunWith(RobolectricTestRunner::class)
class ExtraAdsManagerTest {

    private var runs = 0

    /**
     * Puts the Joda clock back on system time so a fixed time never carries over into later tests.
     */
    @After
    fun resetClock() = DateTimeUtils.setCurrentMillisSystem()

    /**
     * Idling first lets any posted ad load finish. For example, showAt(119) fixes the clock at
     * 1_000_000_119_000 ms. The return value is true when the ad is no longer loaded after the
     * call.
     */
    private fun showAt(seconds: Long): Boolean {
        shadowOf(Looper.getMainLooper()).idle()
        DateTimeUtils.setCurrentMillisFixed(1_000_000_000_000 + seconds * 1000)
        val before = runs
        ExtraAdsManager.showInterstitial { runs++ }
        assertEquals(before + 1, runs)
        return !ExtraAdsManager.interstitialAd.isLoaded
    }

    @Test
    fun showsAtMostOneInterstitialEvery120Seconds() {
        assertTrue(showAt(0))
        assertFalse(showAt(119))
        assertTrue(showAt(120))
    }

    @Test
    fun withNoInterstitialLoadedTheActionRunsAtOnce() {
        assertFalse(ExtraAdsManager.interstitialAd.isLoaded)
        ExtraAdsManager.showInterstitial { runs++ }
        assertEquals(1, runs)
    }
}
