package androidx.appcompat.widget

import android.view.View
import com.braleria.dlcalculator.DLCAD_Adapter_AdMob
import com.braleria.dlcalculator.DLCAD_Adapter_MAX

/**
 * App code under this name: the native banner's flip on the UI thread (kind 5 AdMob adapter,
 * 6 MAX adapter). The banner's two halves swap visibility and the next flip is scheduled.
 */
class NativeBannerFlipStep(val adapter: Any, val kind: Int) : Runnable {
    override fun run() {
        when (adapter) {
            is DLCAD_Adapter_AdMob -> if (adapter.isActive && !adapter.isDestroyed) {
                adapter.hasMediaLayout = !adapter.hasMediaLayout
                adapter.footerRow?.visibility = if (adapter.hasMediaLayout) View.VISIBLE else View.INVISIBLE
                adapter.overlayLayout?.visibility = if (adapter.hasMediaLayout) View.INVISIBLE else View.VISIBLE
                adapter.flipCount++
                adapter.scheduleFlipTimer()
            }
            is DLCAD_Adapter_MAX -> if (adapter.flipEnabled && !adapter.destroyed) {
                adapter.hasMidA = !adapter.hasMidA
                adapter.nativeBannerMidA?.visibility = if (adapter.hasMidA) View.VISIBLE else View.INVISIBLE
                adapter.nativeBannerMidB?.visibility = if (adapter.hasMidA) View.INVISIBLE else View.VISIBLE
                adapter.flipIndex++
                adapter.startFlipTimer()
            }
        }
    }
}
