package ui

import android.text.util.Linkify
import java.util.regex.Matcher

/** Turns the consent screen's link text into its page: 0 and 1 the privacy policy, 2 the ad network list. */
class LinkTransformFilter(val kind: Int) : Linkify.TransformFilter {
    override fun transformUrl(match: Matcher?, url: String?): String = when (kind) {
        2 -> "http://www.calc-vendor.example/calc/adnetwork.html"
        else -> "http://www.calc-vendor.example/calc/privacy.html"
    }
}
