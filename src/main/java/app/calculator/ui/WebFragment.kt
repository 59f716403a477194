package app.calculator.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

/**
 * Shows the license page in a WebView, with the drawer locked closed and its hamburger indicator
 * off while it is shown.
 */
class WebFragment : Fragment() {
    private lateinit var context: Context

    var webView: WebView? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_web, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val navigationAction = androidx.activity.d_2(this, 9)

        // Lock the drawer menu while this page is shown
        activity?.let {
            // If no fragment tagged "MenuFragment" exists, the drawer is left unchanged.
            it.c().B("MenuFragment") as? MenuFragment
        }?.run {
            val navigationClick = com.google.android.material.datepicker.d_2(navigationAction, 3)

            drawerLayout?.let { layout ->
                layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

                drawerToggle?.run {
                    isIndicatorEnabled = false
                    navigationListener = navigationClick
                    syncState()
                }
            }
        }

        // When this returns null, the title and up button stay as they were.
        val ab = (context as HostActivity).f()

        ab?.run {
            setTitleRes(R.string.title_open_source_license)
            setSubtitle(null)
            setHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }

        // Tied to viewLifecycleOwner, so the provider is removed when this view is destroyed.
        activity?.addMenuProvider(ToolbarMenuProvider(this, 3), viewLifecycleOwner)

        webView = view.findViewById(R.id.web_view)
        webView?.loadUrl("http://www.calc-vendor.example/calc/osl_and.html")
    }
}
