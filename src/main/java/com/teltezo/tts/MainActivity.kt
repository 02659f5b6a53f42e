/*
 * Lets the user dictate text by voice in a chosen language, edit it, and send it through WhatsApp
 * or SMS, with a share action in the menu. The chosen language lives in the shared `lang` field,
 * which the spinner listener and the radio button listeners can both overwrite, so whichever fired
 * last wins. The spinner position is stored in shared preferences and restored on start.
 * startListen asks for RECORD_AUDIO, then launches the system recognizer with request code 555,
 * and onActivityResult writes the first result into the EditText. The reset, send, share and
 * listen actions each run inside an ExtraAdsManager.showInterstitial callback.
 */
package com.teltezo.tts

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.fondesa.kpermissions.extension.onAccepted
import com.fondesa.kpermissions.extension.permissionsBuilder
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

import ixsaza.cu.whatsdial.ExtraAdsManager

import leoperez.com.extras.ExtrasUtil

class MainActivity : AppCompatActivity() {
    lateinit var et: EditText
    private var mInterstitialAd: InterstitialAd? = null
    internal var adID: String ?= null
    internal lateinit var sr: SpeechRecognizer
    internal var pbar: ProgressBar?=null
    /**
     * Starting value only, overwritten by the spinner listener once it reports a selection, or by
     * a radio button.
     */
    var lang="en-US"
    internal lateinit var toolbar: Toolbar
    internal lateinit var title: TextView
    var font: Typeface?=null
    lateinit var cbox: CheckBox
    lateinit var listener: MyRecognitionListener
    lateinit var spinner1: Spinner
    lateinit var builder: AlertDialog.Builder

    /**
     * Taken from `settings` in onCreate; the spinner listener writes the chosen position through
     * it, so onCreate must assign it before any selection event arrives.
     */
    lateinit var editor: SharedPreferences.Editor
    lateinit var settings: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The toolbar has to be installed as the action bar before onCreateOptionsMenu runs, or
        // the menu has nowhere to appear.
        toolbar= findViewById(R.id.tabanim_toolbar); // Attaching the layout to the toolbar object
        setSupportActionBar(toolbar)

        et=findViewById(R.id.editText1)
        pbar=findViewById(R.id.progressBar1)




        ExtraAdsManager.loadBanner(findViewById<AdView>(R.id.adView));
        // The recognizer is bound to this activity, and its listener reaches into `pbar`,
        // `builder` and `et` when callbacks fire. `builder` is only assigned a few lines later,
        // which works because no callback can run before onCreate returns.
        sr = SpeechRecognizer.createSpeechRecognizer(this)
        listener = MyRecognitionListener()
        sr.setRecognitionListener(listener)



        spinner1=findViewById<Spinner>(R.id.spinner1)
        // The listener is attached before setSelection below, so the restored position goes
        // through the same mapping and writes both `lang` and the preference.
        spinner1.onItemSelectedListener=CustomOnItemSelectedListener()
        builder = AlertDialog.Builder(this)

        cbox=findViewById(R.id.checkBox1)

        et.imeOptions = EditorInfo.IME_ACTION_DONE
        // Returning false leaves the event unconsumed, so the default Done handling still runs
        // after focus is cleared.
        et.setOnEditorActionListener { v, actionId, event ->
            if(actionId==EditorInfo.IME_ACTION_DONE){
                et.clearFocus()
            }
            false
        }

        // Keep the file name and the "Pref_lang" key as they are, since
        // the saved spinner position is read from them.
        settings=getSharedPreferences("com.teltezo.sst",Context.MODE_PRIVATE)
            editor = settings.edit()

            // With no saved value this falls back to position 0, which the listener maps to
            // "ar-SA", not to the "en-US" default of `lang`.
            spinner1.setSelection(settings.getInt("Pref_lang", 0))



        ExtrasUtil.rathisApp(this)

        // Each of the ten buttons unchecks the other nine by hand, so only one stays checked.
        // Unchecking a button fires its own listener with isChecked false, and that listener sets
        // `lang` to its own tag. For example, with en checked, tapping jp unchecks en, which
        // briefly sets `lang` to en's tag. The assignment after the if then runs last, so `lang`
        // ends as jp's tag. Unchecking a button that is already unchecked changes nothing and
        // fires no listener.
        findViewById<RadioButton>(R.id.en).setOnCheckedChangeListener { button, isChecked ->
            if(isChecked){
                findViewById<RadioButton>(R.id.jp).isChecked=false
                findViewById<RadioButton>(R.id.sp).isChecked=false
                findViewById<RadioButton>(R.id.fr).isChecked=false
                findViewById<RadioButton>(R.id.de).isChecked=false
                findViewById<RadioButton>(R.id.ind).isChecked=false
                findViewById<RadioButton>(R.id.arab).isChecked=false
                findViewById<RadioButton>(R.id.uk).isChecked=false
                findViewById<RadioButton>(R.id.it).isChecked=false
                findViewById<RadioButton>(R.id.ru).isChecked=false
            }
            lang = button.tag.toString()
        }
        findViewById<RadioButton>(R.id.jp).setOnCheckedChangeListener { button, isChecked ->
            if(isChecked){
                findViewById<RadioButton>(R.id.en).isChecked=false
                findViewById<RadioButton>(R.id.sp).isChecked=false
                findViewById<RadioButton>(R.id.fr).isChecked=false
                findViewById<RadioButton>(R.id.de).isChecked=false
                findViewById<RadioButton>(R.id.ind).isChecked=false
                findViewById<RadioButton>(R.id.arab).isChecked=false
                findViewById<RadioButton>(R.id.uk).isChecked=false
                findViewById<RadioButton>(R.id.it).isChecked=false
                findViewById<RadioButton>(R.id.ru).isChecked=false
            }
            lang = button.tag.toString()
        }
        findViewById<RadioButton>(R.id.sp).setOnCheckedChangeListener { button, isChecked ->
            if(isChecked){
                findViewById<RadioButton>(R.id.jp).isChecked=false
                findViewById<RadioButton>(R.id.en).isChecked=false
                findViewById<RadioButton>(R.id.fr).isChecked=false
                findViewById<RadioButton>(R.id.de).isChecked=false
                findViewById<RadioButton>(R.id.ind).isChecked=false
                findViewById<RadioButton>(R.id.arab).isChecked=false
                findViewById<RadioButton>(R.id.uk).isChecked=false
                findViewById<RadioButton>(R.id.it).isChecked=false
                findViewById<RadioButton>(R.id.ru).isChecked=false
            }
            lang = button.tag.toString()
        }
        findViewById<RadioButton>(R.id.fr).setOnCheckedChangeListener { button, isChecked ->
            if(isChecked){
                findViewById<RadioButton>(R.id.jp).isChecked=false
                findViewById<RadioButton>(R.id.sp).isChecked=false
                findViewById<RadioButton>(R.id.en).isChecked=false
                findViewById<RadioButton>(R.id.de).isChecked=false
                findViewById<RadioButton>(R.id.ind).isChecked=false
                findViewById<RadioButton>(R.id.arab).isChecked=false
                findViewById<RadioButton>(R.id.uk).isChecked=false
                findViewById<RadioButton>(R.id.it).isChecked=false
                findViewById<RadioButton>(R.id.ru).isChecked=false
            }
            lang = button.tag.toString()
        }
        findViewById<RadioButton>(R.id.de).setOnCheckedChangeListener { button, isChecked ->
            if(isChecked){
                findViewById<RadioButton>(R.id.jp).isChecked=false
                findViewById<RadioButton>(R.id.sp).isChecked=false
                findViewById<RadioButton>(R.id.fr).isChecked=false
                findViewById<RadioButton>(R.id.en).isChecked=false
                findViewById<RadioButton>(R.id.ind).isChecked=false
                findViewById<RadioButton>(R.id.arab).isChecked=false
                findViewById<RadioButton>(R.id.uk).isChecked=false
                findViewById<RadioButton>(R.id.it).isChecked=false
                findViewById<RadioButton>(R.id.ru).isChecked=false
            }
            lang = button.tag.toString()
        }
        findViewById<RadioButton>(R.id.ind).setOnCheckedChangeListener { button, isChecked ->
            if(isChecked){
                findViewById<RadioButton>(R.id.jp).isChecked=false
                findViewById<RadioButton>(R.id.sp).isChecked=false
                findViewById<RadioButton>(R.id.fr).isChecked=false
                findViewById<RadioButton>(R.id.de).isChecked=false
                findViewById<RadioButton>(R.id.en).isChecked=false
                findViewById<RadioButton>(R.id.arab).isChecked=false
                findViewById<RadioButton>(R.id.uk).isChecked=false
                findViewById<RadioButton>(R.id.it).isChecked=false
                findViewById<RadioButton>(R.id.ru).isChecked=false
            }
            lang = button.tag.toString()
        }
        findViewById<RadioButton>(R.id.arab).setOnCheckedChangeListener { button, isChecked ->
            if(isChecked){
                findViewById<RadioButton>(R.id.jp).isChecked=false
                findViewById<RadioButton>(R.id.sp).isChecked=false
                findViewById<RadioButton>(R.id.fr).isChecked=false
                findViewById<RadioButton>(R.id.de).isChecked=false
                findViewById<RadioButton>(R.id.ind).isChecked=false
                findViewById<RadioButton>(R.id.en).isChecked=false
                findViewById<RadioButton>(R.id.uk).isChecked=false
                findViewById<RadioButton>(R.id.it).isChecked=false
                findViewById<RadioButton>(R.id.ru).isChecked=false
            }
            lang = button.tag.toString()
        }
        findViewById<RadioButton>(R.id.uk).setOnCheckedChangeListener { button, isChecked ->
            if(isChecked){
                findViewById<RadioButton>(R.id.jp).isChecked=false
                findViewById<RadioButton>(R.id.sp).isChecked=false
                findViewById<RadioButton>(R.id.fr).isChecked=false
                findViewById<RadioButton>(R.id.de).isChecked=false
                findViewById<RadioButton>(R.id.ind).isChecked=false
                findViewById<RadioButton>(R.id.arab).isChecked=false
                findViewById<RadioButton>(R.id.en).isChecked=false
                findViewById<RadioButton>(R.id.it).isChecked=false
                findViewById<RadioButton>(R.id.ru).isChecked=false
            }
            lang = button.tag.toString()
        }
        findViewById<RadioButton>(R.id.it).setOnCheckedChangeListener { button, isChecked ->
            if(isChecked){
                findViewById<RadioButton>(R.id.jp).isChecked=false
                findViewById<RadioButton>(R.id.sp).isChecked=false
                findViewById<RadioButton>(R.id.fr).isChecked=false
                findViewById<RadioButton>(R.id.de).isChecked=false
                findViewById<RadioButton>(R.id.ind).isChecked=false
                findViewById<RadioButton>(R.id.arab).isChecked=false
                findViewById<RadioButton>(R.id.uk).isChecked=false
                findViewById<RadioButton>(R.id.en).isChecked=false
                findViewById<RadioButton>(R.id.ru).isChecked=false
            }

            lang = button.tag.toString()
        }

        findViewById<RadioButton>(R.id.ru).setOnCheckedChangeListener { button, isChecked ->
            if(isChecked){
                findViewById<RadioButton>(R.id.jp).isChecked=false
                findViewById<RadioButton>(R.id.sp).isChecked=false
                findViewById<RadioButton>(R.id.fr).isChecked=false
                findViewById<RadioButton>(R.id.de).isChecked=false
                findViewById<RadioButton>(R.id.ind).isChecked=false
                findViewById<RadioButton>(R.id.arab).isChecked=false
                findViewById<RadioButton>(R.id.uk).isChecked=false
                findViewById<RadioButton>(R.id.it).isChecked=false
                findViewById<RadioButton>(R.id.en).isChecked=false
            }
            lang = button.tag.toString()
        }


    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        // Returning true is what makes the inflated menu show.
        return true
    }
   /**
    * Declared inner so it can write the activity's `editor` and `lang`.
    */
   inner  class CustomOnItemSelectedListener : AdapterView.OnItemSelectedListener {
       override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
           // The raw position is stored, not the locale tag, so reordering the spinner entries
           // would shift what a saved value means.
           editor.putInt("Pref_lang", pos)
           // commit writes synchronously on the main thread, so the value is on disk before the
           // mapping runs.
           editor.commit()
            // The position is mapped to a BCP 47 tag that startListen passes as EXTRA_LANGUAGE.
            // For example, position 3 gives "it-IT" and position 10 gives "id-ID". Any position
            // above 10 falls back to "ar-SA", the same as position 0.
            when(pos){
                0 -> lang= "ar-SA"
                1-> lang= "en-US"
                2 -> lang="en-GB"
                3->lang="it-IT"
                4->lang="fr-FR"
                5->lang="es-ES"
                6->lang="ja-JP"
                7->lang="de-DE"
                8->lang="ru-RU"
                9->lang="hi-IN"
                10->lang="id-ID"
                else ->
                    lang="ar-SA"
            }

        }

        override fun onNothingSelected(parent: AdapterView<*>) {
            // This resets to "en-US", unlike the "ar-SA" fallback used for unknown positions.
            lang="en-US"
        }


    }
    /**
     * Receives callbacks from `sr`. It drives the progress bar from the sound level and offers
     * recognized phrases in a chooser dialog.
     */
    inner class MyRecognitionListener : RecognitionListener {



        override fun onReadyForSpeech(params: Bundle) {

        }

        override fun onBeginningOfSpeech() {

        }

        override fun onRmsChanged(v: Float) {
            // The float level is truncated toward zero, so 3.7 becomes 3. A level below 1 shows as
            // 0.
            pbar!!.progress = v.toInt()
        }

        override fun onBufferReceived(buffer: ByteArray) {
            Toast.makeText(applicationContext, "Recived", Toast.LENGTH_SHORT)
                .show()
        }

        override fun onEndOfSpeech() {
            Toast.makeText(applicationContext, "FIN", Toast.LENGTH_SHORT)
                .show()
        }

        override fun onError(error: Int) {
            Toast.makeText(applicationContext, "Error:" + error, Toast.LENGTH_SHORT).show()
        }

        override fun onResults(results: Bundle) {
            val match = results
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)

            // setItems needs CharSequence entries, so the list is copied into an array. The `!!`
            // throws if the bundle has no results list.
            val matchItems:  Array<CharSequence> = match!!.toTypedArray()
            builder.setTitle("Choose one:")
            // `which` indexes the same list the array was built from, so the tapped entry's text
            // replaces the EditText contents.
            builder.setItems(matchItems, object:DialogInterface.OnClickListener
                {
                    override fun onClick(dialog: DialogInterface?, which: Int)
                    {
                        et.setText(match.get(which))
                    }
                }
            );
            // The single builder is reused, so each show builds a fresh dialog with the latest
            // title and items.
            builder.show();


        }

        override fun onPartialResults(partialResults: Bundle) {
        }

        override fun onEvent(eventType: Int, params: Bundle) {

        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 555 matches the request code used in startListen. A cancelled recognizer result or one
        // with no data is ignored.
        if(requestCode ==555 && resultCode== Activity.RESULT_OK && data!=null) {
            val result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                // Only the first entry of the returned list is used, and it replaces any text
                // already in the field.
                et.setText(result[0])
        }
    }


    override fun onPause() {
        super.onPause()
    }

    override fun onRestart() {
        super.onRestart()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){

            // Closes the activity right away, without an interstitial.
            R.id.close-> finish()
            R.id.shre -> {
                ExtraAdsManager.showInterstitial {
                    val intent= Intent()
                    intent.action=Intent.ACTION_SEND
                    val shareBodyRaw= getString(R.string.share_app_default_text)
                    // The string resource is used as a format pattern. It receives the app name
                    // and a store link built from this package name.
                    val shareBody= String.format(shareBodyRaw,getString(R.string.app_name),"https://play.google.com/store/apps/details?id="+packageName)
                    intent.putExtra(Intent.EXTRA_TEXT,shareBody)
                    intent.type="text/plain"
                    startActivity(intent)
                }


            }

        }

        // Returns true for every item, including ids not handled above.
        return true
    }
    /**
     * Called from the layout, as its View parameter shows.
     */
    fun reset(view: View){
        ExtraAdsManager.showInterstitial {  }

        // This runs at once, outside the interstitial callback, so the text is cleared whether or
        // not the ad callback ever runs.
        et.setText("")
    }

    /**
     * The checkbox picks the channel: WhatsApp when checked, an SMS app otherwise. The current
     * EditText text is read only when the callback runs.
     */
    fun send(view:View){
        ExtraAdsManager.showInterstitial {
            if(cbox.isChecked){
                val sendIntent = Intent(Intent.ACTION_SEND)
                sendIntent.type = "text/plain"


                // Pinning the package makes the share go straight to WhatsApp instead of through a
                // chooser.
                sendIntent.setPackage("com.whatsapp")
                sendIntent.putExtra(Intent.EXTRA_TEXT, et.text.toString())

                // The launch-intent check stands in for a try/catch. Without it, startActivity on
                // an intent pinned to a missing package throws ActivityNotFoundException.
                if (packageManager.getLaunchIntentForPackage("com.whatsapp") != null) {
                    startActivity(sendIntent)
                } else {
                    Toast.makeText(this, "WhatsApp isn't installed", Toast.LENGTH_SHORT).show()
                }

            }else{

                val sendIntent = Intent(Intent.ACTION_SENDTO)
                // The smsto: URI carries no number, and the message text goes in the "sms_body"
                // extra.
                sendIntent.data = Uri.parse("smsto:")
                sendIntent.putExtra("sms_body", et.text.toString())
                try {
                    startActivity(sendIntent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(this, "No messaging app is installed", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
    /**
     * The recognizer starts only after RECORD_AUDIO is granted. A refusal produces no feedback
     * here, because only onAccepted is registered.
     */
    fun startListen(view: View){
        // The extension is called on the activity, so the permission request is tied to it.
        val request= this.permissionsBuilder(android.Manifest.permission.RECORD_AUDIO).build()

// Send the request.
        request.onAccepted { permissions ->
            ExtraAdsManager.showInterstitial {
                // Voice input in the chosen language; the text comes back in onActivityResult
                val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                // This passes whichever language tag was set most recently, by the spinner or by a
                // radio button.
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, lang)
                try {
                    // The request code 555 must stay in step with the check in onActivityResult,
                    // or the result is dropped.
                    startActivityForResult(intent, 555)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(this, "No speech recognizer is installed", Toast.LENGTH_SHORT).show()
                }
            }
        }
        // send is called after onAccepted is registered, so the callback is in place before any
        // answer can arrive.
        request.send()
    }
    fun goToNextLevel() {

    }

}
