/*
 * Reacts to picker results, choice lists and a clear dialog on a CounterHolder screen, with mode
 * choosing the action. Modes 0 and 3 clamp a percentage to 0 to 100, and mode 2 clamps a count to
 * a range set by unitMode. Each of those three modes formats its result as text and saves it on a
 * new thread through PrefSaveRunnable. Mode 4 and the default map a string code to typeCode or
 * planCode, write it to SharedPreferences and reload the screen. Mode 5 removes the screen's nine
 * stored keys, reloads, closes the dialog, logs an analytics event and shows a full-screen ad.
 */
package app.calculator.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PreferenceUpdater implements Function1<Object, Object> {
    public final int mode;
    public final CounterHolder screen;

    public PreferenceUpdater(CounterHolder counterHolder, int mode) {
        this.mode = mode;
        this.screen = counterHolder;
    }

    @Override
    public final Object invoke(Object obj) {
        // percent starts at 100, so values above 100 keep it. text stays empty for NaN or 0, and
        // that empty text is still saved.
        double percent = 100.0d;
        String text = "";
        Unit result = Unit.INSTANCE;
        CounterHolder counterHolder = this.screen;
        switch (this.mode) {
            case 0: {
                double doubleValue = ((Double) obj).doubleValue();
                if (!Double.isNaN(doubleValue) && doubleValue != 0.0d) {
                    // Worked cases: -5 becomes 0, 42.5 stays 42.5, and 150 keeps the preset 100.
                    if (doubleValue <= 0.0d) {
                        percent = 0.0d;
                    } else if (!(doubleValue > 100.0d)) {
                        percent = doubleValue;
                    }
                    Locale locale = Locale.US;
                    DecimalFormat decimalFormat = new DecimalFormat();
                    com.bytedance.sdk.component.IL.bg.IL.SharedHelpers.configureDecimalFormat(locale, decimalFormat, false, 1, 3);
                    // No fraction digits are forced, so 100.0 prints as 100 rather than 100.0.
                    decimalFormat.setMinimumFractionDigits(0);
                    text = decimalFormat.format(percent);
                }
                // The third argument is the only difference between the three saves: 1 here, 0 in
                // mode 2 and 2 in mode 3.
                new Thread(new PrefSaveRunnable(counterHolder, text, 1)).start();
                return result;
            }
            case 1: {
                String str = (String) obj;
                // Only AMOUNT and TARGET select a field; any other string is ignored.
                if (str.equals("AMOUNT")) {
                    counterHolder.selectField(0, true);
                } else if (str.equals("TARGET")) {
                    counterHolder.selectField(1, true);
                }
                return result;
            }
            case 2: {
                double doubleValue = ((Double) obj).doubleValue();
                // The count is truncated toward zero before the checks, so 0.9 becomes 0 and is
                // treated like no value.
                int count = (int) doubleValue;
                if (!Double.isNaN(doubleValue) && count != 0) {
                    int unitMode = counterHolder.unitMode;
                    // unitMode 0 clamps to 1 to 600 and unitMode 1 to 1 to 50. For example, 750
                    // saves as 600 under unitMode 0, and -3 saves as 1. Any other unitMode leaves
                    // text empty.
                    if (unitMode != 0) {
                        if (unitMode == 1) {
                            text = String.valueOf(Math.max(1, Math.min(50, count)));
                        }
                    } else {
                        text = String.valueOf(Math.max(1, Math.min(600, count)));
                    }
                }
                new Thread(new PrefSaveRunnable(counterHolder, text, 0)).start();
                return result;
            }
            case 3: {
                double doubleValue = ((Double) obj).doubleValue();
                if (!Double.isNaN(doubleValue) && doubleValue != 0.0d) {
                    if (doubleValue <= 0.0d) {
                        percent = 0.0d;
                    } else if (!(doubleValue > 100.0d)) {
                        percent = doubleValue;
                    }
                    Locale locale = Locale.US;
                    DecimalFormat decimalFormat = new DecimalFormat();
                    com.bytedance.sdk.component.IL.bg.IL.SharedHelpers.configureDecimalFormat(locale, decimalFormat, false, 1, 3);
                    decimalFormat.setMinimumFractionDigits(0);
                    text = decimalFormat.format(percent);
                }
                new Thread(new PrefSaveRunnable(counterHolder, text, 2)).start();
                return result;
            }
            case 4: {
                String str = (String) obj;
                // An unknown code keeps the previous typeCode, which is still written back and
                // reloaded.
                if (str.equals("YEGUM")) {
                    counterHolder.typeCode = 0;
                } else if (str.equals("JUKGUM")) {
                    counterHolder.typeCode = 1;
                }
                SharedPreferences sharedPrefs = counterHolder.prefs;
                SharedPreferences.Editor edit = (sharedPrefs != null ? sharedPrefs : null).edit();
                if (edit != null) {
                    // The code is stored as a decimal string, not an int, under typeKey. apply
                    // writes asynchronously, and reload follows right away.
                    String format = String.format(Locale.US, "%d", Arrays.copyOf(new Object[]{Integer.valueOf(counterHolder.typeCode)}, 1));
                    SharedPreferences.Editor putString = edit.putString(counterHolder.typeKey, format);
                    if (putString != null) {
                        putString.apply();
                    }
                }
                counterHolder.reload();
                return result;
            }
            case 5: {
                AlertDialogFragment dialog = (AlertDialogFragment) obj;
                SharedPreferences sharedPrefs = counterHolder.prefs;
                (sharedPrefs == null ? null : sharedPrefs).edit().remove(counterHolder.typeKey).remove(counterHolder.planKey).remove(counterHolder.countKey).remove(counterHolder.dataKey).remove(counterHolder.primaryPrefKey).remove(counterHolder.headerPrefKey).remove(counterHolder.countPrefKey).remove(counterHolder.secondaryPrefKey).remove(counterHolder.timeKey).apply();
                // reload runs only after all nine keys have been removed, so the screen rebuilds
                // from the emptied preferences.
                counterHolder.reload();
                dialog.dismissSafely();
                Context context = counterHolder.hostContext;
                if (context == null) {
                    context = null;
                }
                // Only the analytics logging is skipped when the host context is null; the
                // full-screen ad call below still runs and then receives null.
                if (context != null) {
                    FirebaseAnalytics.getInstance(context).logEvent("user_action_topclear_ira", null);
                }
                Context context2 = counterHolder.hostContext;
                PickerDialogHelper.showFullScreenAd(context2 == null ? null : context2, "topclear", 0, null);
                return result;
            }
            default: {
                String str = (String) obj;
                // Switch on the string's hash; each case confirms with equals
                int hashCode = str.hashCode();
                // DANRI maps to plan 0, and BOKRI_A to BOKRI_D map to plans 1 to 4. Any other
                // string leaves planCode unchanged but still saves and reloads.
                if (hashCode != 64813416) {
                    switch (hashCode) {
                        case 779183831:
                            if (str.equals("BOKRI_A")) {
                                counterHolder.planCode = 1;
                                break;
                            }
                            break;
                        case 779183832:
                            if (str.equals("BOKRI_B")) {
                                counterHolder.planCode = 2;
                                break;
                            }
                            break;
                        case 779183833:
                            if (str.equals("BOKRI_C")) {
                                counterHolder.planCode = 3;
                                break;
                            }
                            break;
                        case 779183834:
                            if (str.equals("BOKRI_D")) {
                                counterHolder.planCode = 4;
                                break;
                            }
                            break;
                    }
                } else if (str.equals("DANRI")) {
                    counterHolder.planCode = 0;
                }
                SharedPreferences sharedPrefs = counterHolder.prefs;
                SharedPreferences.Editor edit = (sharedPrefs == null ? null : sharedPrefs).edit();
                if (edit != null) {
                    // planCode is stored the same way as typeCode: as a decimal string, here under
                    // planKey.
                    String format = String.format(Locale.US, "%d", Arrays.copyOf(new Object[]{Integer.valueOf(counterHolder.planCode)}, 1));
                    SharedPreferences.Editor putString = edit.putString(counterHolder.planKey, format);
                    if (putString != null) {
                        putString.apply();
                    }
                }
                counterHolder.reload();
                return result;
            }
        }
    }
}
