package app.calculator.ui;

import android.content.Context;
import android.net.Network;
import android.webkit.WebView;

// Imports of the InMobi and LevelPlay kinds, which are left out of the build below.
/*
import com.inmobi.ads.InMobiAudio;
import com.inmobi.media.Ca;
import com.inmobi.media.I6;
import com.inmobi.media.Ic;
import com.inmobi.media.K9;
import com.inmobi.media.cd;
import com.inmobi.media.dd;
import com.inmobi.unifiedId.InMobiUnifiedIdInterface;
import com.inmobi.unifiedId.InMobiUnifiedIdService;
import com.inmobi.unifiedId.InMobiUserDataModel;
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd;
*/

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

/**
 * Runs one call chosen by kind with target as its argument. target must have the type that kind
 * casts to, or the cast throws ClassCastException. Kinds 0 and 1 do app work; the rest forward to
 * InMobi and LevelPlay.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchRunnable(Object target, int id) {
        this.kind = id;
        this.target = target;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                ((CalculatorKeypad) this.target).getDisplay().requestFocus();
                return;
            case 1:
                CalendarFragment fragment = (CalendarFragment) this.target;
                // Data is refreshed before the ovulation alarm is scheduled; a null context is
                // passed on as null.
                fragment.refreshData(false);
                Context context = fragment.attachedContext;
                CalculatorUtils2.scheduleOvulationAlarm(context == null ? null : context);
                return;
            // Kinds 2 to default are InMobi and LevelPlay SDK internals (no public API, no app caller): left out of the build.
            /*
            case 2:
                InMobiAudio.a((InMobiAudio) this.target);
                return;
            case 3:
                Ca.a((Ca) this.target);
                return;
            case 4:
                I6.a((I6) this.target);
                return;
            case 5:
                Ic.a((Ic) this.target);
                return;
            case 6:
                com.inmobi.media.J2_2.a((com.inmobi.media.J2_2) this.target);
                return;
            case 7:
                com.inmobi.media.K1_2.a((com.inmobi.media.K1_2) this.target);
                return;
            case 8:
                K9.b((JSONObject) this.target);
                return;
            case 9:
                com.inmobi.media.N_2.a((com.inmobi.media.N_2) this.target);
                return;
            case 10:
                com.inmobi.media.O0.a((com.inmobi.media.O0) this.target);
                return;
            case 11:
                // Kinds 11 and 12 call into the same class, and the cast picks which method runs,
                // so kind and target type must agree.
                com.inmobi.media.P_2.b((com.inmobi.media.d_2) this.target);
                return;
            case 12:
                // target is cast through c_2 to Function0, so it has to be both.
                com.inmobi.media.P_2.a((Function0) (com.inmobi.media.c_2) this.target);
                return;
            case 13:
                com.inmobi.media.S2.b((Network) this.target);
                return;
            case 14:
                com.inmobi.media.a2_2.a((WebView) this.target);
                return;
            case 15:
                com.inmobi.media.b_2.b((com.inmobi.media.b_2) this.target);
                return;
            case 16:
                cd.a((dd) this.target);
                return;
            case 17:
                com.inmobi.media.d4_2.a((com.inmobi.media.d4_2) this.target);
                return;
            case 18:
                // Kinds 18 and 19 call the same overloaded method; the cast decides which overload
                // runs.
                com.inmobi.media.f1_2.b((String) this.target);
                return;
            case 19:
                com.inmobi.media.f1_2.b((com.inmobi.media.k_2) this.target);
                return;
            case 20:
                com.inmobi.media.j1.a((com.inmobi.media.j1) this.target);
                return;
            case 21:
                com.inmobi.media.n0_2.a((com.inmobi.media.o0_2) this.target);
                return;
            case 22:
                com.inmobi.media.q1_2.a((com.inmobi.media.q1_2) this.target);
                return;
            case 23:
                com.inmobi.media.s1_2.a((com.inmobi.media.s1_2) this.target);
                return;
            case 24:
                com.inmobi.media.u2_2.a((ArrayList) this.target);
                return;
            case 25:
                InMobiUnifiedIdService.a((InMobiUserDataModel) this.target);
                return;
            case 26:
                InMobiUnifiedIdService.b((InMobiUnifiedIdInterface) this.target);
                return;
            default:
                // Any kind outside 0 to 26, including a negative one, ends here and needs a
                // LevelPlayNativeAd target.
                LevelPlayNativeAd.c((LevelPlayNativeAd) this.target);
            */
        }
    }
}
