package tasks

import com.braleria.dlcalculator.DLCAD_Adapter_AdMob
import com.braleria.dlcalculator.DLCAD_Adapter_MAX
import java.util.TimerTask

/** The native banner's flip timer fired (kind 2 AdMob adapter, 3 MAX adapter). */
class FlipTimerTask(val adapter: Any, val kind: Int) : TimerTask() {
    override fun run() {
        when (adapter) {
            is DLCAD_Adapter_AdMob -> adapter.FireFlipTimer()
            is DLCAD_Adapter_MAX -> adapter.FireFlipTimer()
        }
    }
}
