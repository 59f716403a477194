/*
 * Applies a value entered in the loan calculator to LoanCalculatorFragment, chosen by kind. The
 * numeric kinds are 0, 2, 5 and any value above 5. Each clamps the input, turns it into a string
 * and saves it through PrefsSaveTask on a new thread, each with its own task code. Kind 1 clears
 * every loan preference, kind 3 changes the currency, and kind 4 maps a repayment key to
 * repayMethod and stores it. Input is cast by kind: Double for the numeric kinds,
 * AlertDialogFragment for kind 1 and String for kinds 3 and 4.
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

public final class PreferenceUpdater2 implements Function1<Object, Object> {
    public final int kind;
    public final LoanCalculatorFragment owner;

    public PreferenceUpdater2(LoanCalculatorFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object input) {
        Unit done = Unit.INSTANCE;
        LoanCalculatorFragment owner = this.owner;
        switch (this.kind) {
            case 0:
                // A null input throws when the Double is unboxed. The (int) cast truncates toward
                // zero, so 2.9 becomes 2 and 0.5 becomes 0, which counts as empty below.
                double value = (Double) input;
                int whole = (int) value;
                String str = "";
                // NaN or a whole part of 0 saves an empty string. Otherwise grace is clamped to
                // 1..600 in months and 1..50 in years; for example, 720 months saves "600" and -3
                // saves "1". A graceUnit other than 0 or 1 also leaves the string empty.
                if (!Double.isNaN(value) && whole != 0) {
                    int graceUnit = owner.graceUnit;
                    if (graceUnit != 0) {
                        if (graceUnit == 1) {
                            str = String.valueOf(Math.max(1, Math.min(50, whole)));
                        }
                    } else {
                        str = String.valueOf(Math.max(1, Math.min(600, whole)));
                    }
                }
                // Saves on a fresh thread with task code 2.
                new Thread(new PrefsSaveTask(owner, str, 2)).start();
                return done;
            case 1:
                AlertDialogFragment alertDialogFragment = (AlertDialogFragment) input;
                SharedPreferences sharedPreferences = owner.prefs;
                if (sharedPreferences == null) {
                    sharedPreferences = null;
                }
                // Removes all eight loan keys in one edit. apply() updates the in-memory
                // preferences at once, so refreshValues sees the cleared values before the disk
                // write finishes.
                sharedPreferences.edit().remove(owner.prefKeyRepayMethod).remove(owner.prefKeyRate).remove(owner.prefKeyPrice).remove(owner.prefKeyCurrency).remove(owner.prefKeyPeriod).remove(owner.prefKeyPeriodUnit).remove(owner.prefKeyGrace).remove(owner.prefKeyGraceUnit).apply();
                owner.refreshValues();
                alertDialogFragment.dismissSafely();
                Context context = owner.hostContext;
                if (context == null) {
                    context = null;
                }
                if (context != null) {
                    // The analytics event is logged only when a host context exists.
                    FirebaseAnalytics.getInstance(context).logEvent("user_action_topclear_lon", null);
                }
                Context context2 = owner.hostContext;
                // A full-screen ad is requested under the tag topclear once the values are cleared
                // and refreshed.
                CalcUtils.showFullScreenAd(context2 != null ? context2 : null, "topclear", 0, null);
                return done;
            case 2:
                double value2 = (Double) input;
                String str2 = "";
                // NaN or exactly 0 saves an empty string. Anything below 0.001, negatives
                // included, becomes 0.001, and anything above 9.9999999999999E11 is capped there.
                // For example, -5 saves 0.001 formatted by tempPriceFormat.
                if (!Double.isNaN(value2) && value2 != 0.0d) {
                    double limit = 0.001d;
                    if (!(value2 < 0.001d)) {
                        limit = 9.9999999999999E11d;
                        if (value2 > 9.9999999999999E11d) {
                            value2 = limit;
                        }
                    } else {
                        value2 = limit;
                    }
                    str2 = owner.tempPriceFormat.format(value2);
                }
                // Saves on a fresh thread with task code 1.
                new Thread(new PrefsSaveTask(owner, str2, 1)).start();
                return done;
            case 3:
                owner.currencyPref = (String) input;
                // The currency is stored before loadCurrency and editAmount, so both read the
                // new value.
                owner.loadCurrency(false);
                owner.editAmount(false);
                return done;
            case 4:
                String str3 = (String) input;
                // Checks the hash first, then equals. WRKREPAY sets 0, WGKREPAY sets 1 and
                // MISREPAY sets 2. Any other key leaves repayMethod unchanged but still stores it
                // and refreshes.
                int hashCode = str3.hashCode();
                if (hashCode != -1008416091) {
                    if (hashCode != -425215586) {
                        if (hashCode == 2113945306 && str3.equals("WGKREPAY")) {
                            owner.repayMethod = 1;
                        }
                    } else if (str3.equals("MISREPAY")) {
                        owner.repayMethod = 2;
                    }
                } else if (str3.equals("WRKREPAY")) {
                    owner.repayMethod = 0;
                }
                SharedPreferences sharedPreferences2 = owner.prefs;
                if (sharedPreferences2 == null) {
                    sharedPreferences2 = null;
                }
                SharedPreferences.Editor editor = sharedPreferences2.edit();
                Object[] args = {Integer.valueOf(owner.repayMethod)};
                // Stored as a decimal string formatted with Locale.US; for example, repayMethod 2
                // is saved as "2".
                String string = String.format(Locale.US, "%d", Arrays.copyOf(args, 1));
                editor.putString(owner.prefKeyRepayMethod, string).apply();
                owner.refreshValues();
                return done;
            case 5:
                double value3 = (Double) input;
                int whole3 = (int) value3;
                String str4 = "";
                // Same rule as kind 0 but read from periodUnit: 1..600 in months, 1..50 in years,
                // saved with task code 0.
                if (!Double.isNaN(value3) && whole3 != 0) {
                    int periodUnit = owner.periodUnit;
                    if (periodUnit != 0) {
                        if (periodUnit == 1) {
                            str4 = String.valueOf(Math.max(1, Math.min(50, whole3)));
                        }
                    } else {
                        str4 = String.valueOf(Math.max(1, Math.min(600, whole3)));
                    }
                }
                new Thread(new PrefsSaveTask(owner, str4, 0)).start();
                return done;
            default:
                double value4 = (Double) input;
                String formatted = "";
                // NaN or exactly 0 saves an empty string. Negative values become 0 and values
                // above 100 become 100, so -4 saves "0".
                if (!Double.isNaN(value4) && value4 != 0.0d) {
                    double percent = 0.0d;
                    if (!(value4 <= 0.0d)) {
                        percent = 100.0d;
                        if (!(value4 > 100.0d)) {
                            percent = value4;
                        }
                    }
                    Locale locale = Locale.US;
                    DecimalFormat decimalFormat = new DecimalFormat();
                    com.bytedance.sdk.component.IL.bg.IL.SharedHelpers.configureDecimalFormat(locale, decimalFormat, false, 1, 3);
                    // A minimum of 0 fraction digits lets a whole value such as 5.0 print as "5".
                    decimalFormat.setMinimumFractionDigits(0);
                    formatted = decimalFormat.format(percent);
                }
                // Saves on a fresh thread with task code 3.
                new Thread(new PrefsSaveTask(owner, formatted, 3)).start();
                return done;
        }
    }
}
