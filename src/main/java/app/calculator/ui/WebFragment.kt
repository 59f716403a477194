/*
 * Shows a license page in a WebView while the drawer stays locked closed. On view creation it
 * finds the MenuFragment by tag, locks that fragment's drawer and turns its toggle into a back
 * control that pops the back stack. It also sets the action bar title and up button, registers a
 * toolbar menu provider and loads the page.
 */
package app.calculator.ui

import com.braleria.dlcalculator.R
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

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

        // Popping the back stack returns to the previous fragment; the click listener below calls
        // this lambda.
        val navigationAction = { activity?.supportFragmentManager?.popBackStack() }

        // Lock the drawer menu while this page is shown
        activity?.let {
            // When no MenuFragment is registered under this tag, the drawer setup is skipped and
            // only the action bar and page are set up.
            it.supportFragmentManager.findFragmentByTag("MenuFragment") as? MenuFragment
        }?.run {
            val navigationClick = View.OnClickListener { navigationAction() }

            drawerLayout?.let { layout ->
                layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

                // With the drawer indicator off, navigationClick is given to the toggle as the
                // toolbar navigation listener, and syncState refreshes the icon.
                drawerToggle?.run {
                    setIndicatorEnabled(false)
                    toolbarNavigationClickListener = navigationClick
                    syncState()
                }
            }
        }

        val ab = (context as AppCompatActivity).supportActionBar

        ab?.run {
            setTitle(R.string.title_open_source_license)
            setSubtitle(null)
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }

        // Because it is tied to viewLifecycleOwner, the provider is removed when this view is
        // destroyed.
        activity?.addMenuProvider(ToolbarMenuProvider(this, 3), viewLifecycleOwner)

        webView = view.findViewById(R.id.web_view)
        webView?.loadUrl("http://www.calc-vendor.example/calc/osl_and.html")
    }
}
