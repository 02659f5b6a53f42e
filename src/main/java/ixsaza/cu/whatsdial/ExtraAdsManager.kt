/*
 * Manages AdMob interstitial and banner ads through companion-object state shared by all callers.
 * initManager must run first: it stores the Application, initializes MobileAds, creates the
 * interstitial, attaches its listener and starts the first load, and the other calls read the
 * lateinit fields it fills. showInterstitial limits how often ads appear, using a timestamp kept
 * in private SharedPreferences. It either shows a loaded ad and leaves the caller's action to the
 * listener's onAdClosed, or runs the action at once. loadBanner works on its own and shows or
 * hides a banner by its load result.
 */
package ixsaza.cu.whatsdial

import android.app.Application
import android.content.Context
import android.util.Log
import android.view.View

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

import java.util.concurrent.atomic.AtomicReference

import org.joda.time.DateTime
import org.joda.time.Seconds

class ExtraAdsManager {

    companion object {

        val app = AtomicReference<Application>()
        lateinit var interstitialAd: InterstitialAd
        val interistial_admob = AtomicReference<String>()
        lateinit var request: AdRequest
        lateinit var onClose: () -> Unit

        fun initManager(app: Application, interistial_admob: String, admob_id: String) {
            this.app.set(app)
            this.interistial_admob.set(interistial_admob)

            MobileAds.initialize(app, admob_id)

            interstitialAd = InterstitialAd(this.app.get())
            interstitialAd.adUnitId = interistial_admob

            request = AdRequest.Builder().build()
            interstitialAd.adListener = object : AdListener() {

                override fun onAdClosed() {
                    Log.d("Ads", "Ads close")
                    // Reloads right after closing so the next showInterstitial can find an ad
                    // ready.
                    interstitialAd.loadAd(request)
                    onClose()
                }

                override fun onAdLeftApplication() {
                    super.onAdLeftApplication()
                    // Leaving the app through the ad swaps the callback for a no-op, so the
                    // caller's action is not run when the ad later closes.
                    onClose = {}
                    Log.d("Ads", "Ads left application")
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    Log.d("admob", "Admob Interistial loaded")
                }
            }
            interstitialAd.loadAd(request)


        }

        fun showInterstitial(action_close: () -> Unit) {

            this.onClose = action_close
            val sp = app.get().getSharedPreferences("PF", Context.MODE_PRIVATE)
            val date_s = sp.getLong("d", 0).toInt()
            if (date_s == 0) {
                sp.edit().putLong("d", DateTime().millis).commit()
                if (interstitialAd.isLoaded)
                {
                    Log.d("AdMob", "Admob Interistial showed")
                    interstitialAd.show()
                } else {
                    interstitialAd.loadAd(request)
                    action_close()
                }
            } else {
                val date = DateTime(sp.getLong("d", 0))
                // For example, a timestamp stored 90 s ago gives s = 90, so the action runs at
                // once with no ad; at 150 s the timestamp is reset and the ad is tried.
                val s = Seconds.secondsBetween(date, DateTime()).seconds
                // Show at most one interstitial every 120 seconds
                if (s >= 120) {

                    // The timestamp is reset before isLoaded is checked, so an attempt with no
                    // ready ad also starts a new 120-second window.
                    sp.edit().putLong("d", DateTime().millis).commit()
                    if (interstitialAd.isLoaded)
                    {
                        Log.d("AdMob", "Admob Interistial showed")
                        interstitialAd.show()
                    } else {
                        interstitialAd.loadAd(request)
                        action_close()
                    }

                } else {
                    action_close()
                }
            }


        }

        fun loadBanner(banner: AdView) {
            val adRequest = AdRequest.Builder().build()
            banner.loadAd(adRequest)
            // The banner's visibility follows the load result: VISIBLE on success and GONE on
            // failure.
            banner.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    banner.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    banner.visibility = View.GONE
                }
            }
        }
    }
}
