package leoperez.com.extras

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri

class ExtrasUtil {

    companion object {

        /**
         * Counts one launch per call; every fifth launch asks the user to rate the app on the store,
         * until the user has chosen to rate it.
         */
        fun rathisApp(activity: Activity) {
            val sp = activity.getSharedPreferences("rate", Context.MODE_PRIVATE)
            if (sp.getBoolean("rated", false)) {
                return
            }
            val launches = sp.getInt("launches", 0) + 1
            sp.edit().putInt("launches", launches).commit()
            if (launches % 5 == 0) {
                AlertDialog.Builder(activity)
                        .setTitle("Rate this app")
                        .setMessage("If you like this app, please rate it on the store.")
                        .setPositiveButton("Rate") { dialog, which ->
                            sp.edit().putBoolean("rated", true).commit()
                            activity.startActivity(Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName)))
                        }
                        .setNegativeButton("Later", null)
                        .show()
            }
        }
    }
}
