package app.calculator.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import com.braleria.dlcalculator.R

/**
 * Taps on the app-info page: 0 icon, 1 version and 2 date open the app's store page; 3 the licence
 * opens the open-source licences; 4 writes a feedback mail; 5 opens the website.
 */
class AboutClickListener(val fragment: AboutFragment, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val activity = fragment.activity ?: return
        val intent = when (kind) {
            3 -> {
                handleMenuCode(activity, 900)
                return
            }
            4 -> Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.about_app_feedback_mail)))
            5 -> Intent(Intent.ACTION_VIEW, Uri.parse(fragment.websiteView.text.toString()))
            else -> Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
        }
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
        }
    }
}
