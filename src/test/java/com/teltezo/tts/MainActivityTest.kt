/*
 * Drives MainActivity under Robolectric and checks what the user sees: toolbar and banner,
 * language choice with its restore on the next launch, voice input behind RECORD_AUDIO, sending by
 * SMS or WhatsApp, sharing, the recognition listener and the rate prompt. Each launch() builds a
 * new activity, but preferences and the shadow package manager last for the whole test, so later
 * launches see earlier state. Buttons are clicked through click(), which finds them by their
 * visible text.
 */
package com.teltezo.tts

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RadioButton

import com.google.android.gms.ads.AdView

import ixsaza.cu.whatsdial.ExtraAdsManager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * setup() runs create, start, resume and visible, so the returned activity is fully on screen.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * findViewsWithText matches any view whose text contains the given text, ignoring case. Only
     * the first Button among them is clicked, and first throws NoSuchElementException when none is
     * a Button.
     */
    private fun click(activity: MainActivity, text: String) {
        val found = ArrayList<View>()
        activity.window.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        found.first { it is Button }.performClick()
    }

    @Test
    fun launchStartsTheAppWithToolbarAndBanner() {
        val activity = launch()
        assertTrue(activity.application is SpotTheCatApp)
        // The interstitial load has already finished by the time setup() returns.
        assertTrue(ExtraAdsManager.interstitialAd.isLoaded)
        assertEquals(activity.getString(R.string.app_name), activity.supportActionBar!!.title)
        val banner = activity.findViewById<AdView>(R.id.adView)
        assertEquals(View.VISIBLE, banner.visibility)
        // A load failure reported through the banner's own listener must hide it.
        banner.adListener!!.onAdFailedToLoad(3)
        assertEquals(View.GONE, banner.visibility)
    }

    @Test
    fun spinnerSetsTheLanguageAndTheNextLaunchRestoresIt() {
        val activity = launch()
        // On a first launch no Pref_lang is stored, and the language starts as "ar-SA".
        assertEquals("ar-SA", activity.lang)
        activity.spinner1.setSelection(6)
        // The spinner delivers its selection through the main looper, so the looper is idled
        // before lang is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("ja-JP", activity.lang)
        assertEquals(6, activity.settings.getInt("Pref_lang", 0))
        val next = launch()
        assertEquals(6, next.spinner1.selectedItemPosition)
        assertEquals("ja-JP", next.lang)
        // Calling the listener directly with position 4 switches to "fr-FR" without waiting on the
        // looper.
        next.spinner1.onItemSelectedListener!!.onItemSelected(next.spinner1, null, 4, 4)
        assertEquals("fr-FR", next.lang)
    }

    @Test
    fun checkingARadioButtonUnchecksTheOtherAndSetsItsLanguage() {
        val activity = launch()
        val en = activity.findViewById<RadioButton>(R.id.en)
        en.performClick()
        // Clicking ru after en checks that only one radio button stays checked.
        activity.findViewById<RadioButton>(R.id.ru).performClick()
        assertFalse(en.isChecked)
        assertEquals("ru-RU", activity.lang)
    }

    @Test
    fun voiceInputStartsTheRecognizerOnceRecordAudioIsGranted() {
        val activity = launch()
        // With the permission already granted, the permission request runs its accepted callback
        // at once, so Speak starts the recognizer straight away.
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        activity.findViewById<RadioButton>(R.id.fr).performClick()
        click(activity, "Speak")
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(555, started.requestCode)
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.action)
        assertEquals("fr-FR", started.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        val result = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("bonjour", "bonsoir"))
        // Of the returned matches only the first, "bonjour", goes into the text field.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result)
        assertEquals("bonjour", activity.et.text.toString())
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // the second Speak must fall back to a toast.
        shadowOf(activity.application).checkActivities(true)
        click(activity, "Speak")
        assertEquals("No speech recognizer is installed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun voiceInputWithoutThePermissionAsksForItAndStartsNothing() {
        val activity = launch()
        click(activity, "Speak")
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), asked.requestedPermissions.toList())
        // The denial is passed on to the activity, which must not start recognition.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // generateSequence stops at the first null, so every started intent is drained and
        // checked.
        assertTrue(generateSequence { shadowOf(activity).nextStartedActivity }.none { it.action == RecognizerIntent.ACTION_RECOGNIZE_SPEECH })
    }

    @Test
    fun sendGoesBySmsOrToWhatsAppWhenItIsInstalled() {
        val activity = launch()
        activity.et.setText("hello")
        click(activity, "Send")
        // With the checkbox clear, Send opens an SMS compose screen with the text as sms_body.
        val sms = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        assertEquals("smsto:", sms.dataString)
        assertEquals("hello", sms.getStringExtra("sms_body"))

        activity.cbox.isChecked = true
        click(activity, "Send")
        // With the checkbox set but no com.whatsapp package installed, nothing starts and only a
        // toast shows.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("WhatsApp isn't installed", ShadowToast.getTextOfLatestToast())

        val whatsApp = ComponentName("com.whatsapp", "com.whatsapp.Main")
        val packages = shadowOf(activity.packageManager)
        packages.addActivityIfNotPresent(whatsApp)
        // A launcher activity in com.whatsapp is enough for the app to treat WhatsApp as
        // installed.
        packages.addIntentFilterForActivity(whatsApp, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        click(activity, "Send")
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("com.whatsapp", sent.`package`)
        assertEquals("hello", sent.getStringExtra(Intent.EXTRA_TEXT))

        activity.cbox.isChecked = false
        // Unresolvable intents now throw, so the SMS path must end in a toast too.
        shadowOf(activity.application).checkActivities(true)
        click(activity, "Send")
        assertEquals("No messaging app is installed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun resetClearsTheText() {
        val activity = launch()
        activity.et.setText("hello")
        click(activity, "Reset")
        assertEquals("", activity.et.text.toString())
    }

    @Test
    fun menuSharesTheAppAndCloses() {
        val activity = launch()
        shadowOf(activity).clickMenuItem(R.id.shre)
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        val text = share.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.contains(activity.getString(R.string.app_name)))
        // The shared text carries the store link for this package.
        assertTrue(text.contains("https://play.google.com/store/apps/details?id=com.teltezo.tts"))
        shadowOf(activity).clickMenuItem(R.id.close)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun recognitionListenerShowsTheLevelErrorsAndTheChosenResult() {
        val activity = launch()
        // This is the recognizer the activity created during setup.
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        // A level of 7f shows as progress 7.
        recognizer.triggerOnRmsChanged(7f)
        assertEquals(7, activity.findViewById<ProgressBar>(R.id.progressBar1).progress)
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        assertEquals("Error:" + SpeechRecognizer.ERROR_NO_MATCH, ShadowToast.getTextOfLatestToast())
        val results = Bundle()
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("one", "two"))
        recognizer.triggerOnResults(results)
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("Choose one:", dialog.title)
        // Choosing item 1 from the "Choose one:" list puts "two" in the text field.
        dialog.clickOnItem(1)
        assertEquals("two", activity.et.text.toString())
    }

    @Test
    fun keyboardDoneClearsTheFocus() {
        // Touch mode must be on before launch: outside touch mode, clearing focus hands it to the
        // first focusable view, and hasFocus could stay true.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true)
        val activity = launch()
        assertTrue(activity.et.requestFocus())
        activity.et.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertFalse(activity.et.hasFocus())
    }

    @Test
    fun theFifthLaunchAsksToRateUntilTheUserRates() {
        // Launches one to four show no dialog. The fifth makes the count 5, and 5 % 5 == 0 brings
        // up the prompt.
        repeat(4) { launch() }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        val activity = launch()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The dialog passes the button click on through a posted message, so the looper is idled
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.teltezo.tts", store.dataString)
        ShadowAlertDialog.reset()
        // After the user rates, five more launches, the tenth included, must show no dialog.
        repeat(5) { launch() }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
