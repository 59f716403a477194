/*
 * Dispatches four unrelated callbacks by mode, with target, argument and code holding whatever
 * each mode needs. Mode 0 builds and loads a banner ad for a BannerAdManager and wires its load
 * and failure callbacks to AdLoadCallback. Modes 1 and 2 hide the soft keyboard for a dialog's
 * text field, dismiss the dialog and then act on a list or currency fragment. Mode 3 is set by the
 * second constructor. It handles a picked number for a HealthFragment and either opens a count
 * keypad or starts a delayed task.
 */
package app.calculator.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.braleria.dlcalculator.R;
import com.google.android.gms.ads.AdSize;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ViewActionHandler implements Function1<Object, Object> {
    public final int mode;
    public final Object target;
    public final Object argument;
    public final int code;

    public ViewActionHandler(Object target, Object argument, int code, int mode) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
        this.code = code;
    }

    /**
     * Fixes mode to 3, so invoke takes the default branch, with target as the editor state and
     * argument as the fragment.
     */
    public ViewActionHandler(EditorState target, int code, HealthFragment argument) {
        this.mode = 3;
        this.target = target;
        this.code = code;
        this.argument = argument;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit result = Unit.INSTANCE;
        switch (this.mode) {
            case 0: {
                ((Boolean) obj).getClass();
                core.BannerAdManager adManager = (core.BannerAdManager) this.target;
                adManager.setHeight(50.0f);
                NativeAdBannerView newBanner = new NativeAdBannerView(adManager.context);
                newBanner.setAdSize(AdSize.BANNER);
                newBanner.setMainVisible(true);
                adManager.adView = newBanner;
                // In this mode argument is the ad unit id and code is the refresh interval.
                newBanner.setAdUnitId((String) this.argument);
                NativeAdBannerView banner = adManager.adView;
                if (banner != null) {
                    banner.setRefreshInterval(this.code);
                }
                banner = adManager.adView;
                if (banner != null) {
                    // The initial BANNER size is replaced by one that is as wide as the manager
                    // reports and 50 high.
                    banner.setAdSize(new AdSize(adManager.getBannerWidth(), 50));
                }
                banner = adManager.adView;
                if (banner != null) {
                    // AdLoadCallback mode 0 handles a loaded ad. Mode 1 handles a failed one,
                    // which destroys this view and schedules a retry.
                    banner.setOnAdLoadedListener(new AdLoadCallback(adManager, 0));
                }
                banner = adManager.adView;
                if (banner != null) {
                    banner.setOnAdFailedToLoadListener(new AdLoadCallback(adManager, 1));
                }
                banner = adManager.adView;
                if (banner != null) {
                    banner.setLayoutParams(new FrameLayout.LayoutParams(-1, -1, 17));
                }
                // The banner is attached before loadAd, and adViewReady becomes true only after
                // the load has been requested.
                adManager.attachBanner(adManager.adView);
                banner = adManager.adView;
                if (banner != null) {
                    banner.loadAd();
                }
                adManager.adViewReady = true;
                return result;
            }
            case 1: {
                AlertDialogFragment dialog = (AlertDialogFragment) obj;
                DateListFragment fragment = (DateListFragment) this.target;
                Context context = fragment.getContext();
                if (context == null) {
                    context = null;
                }
                // The text field may be null. The keyboard is hidden only when both the field and
                // the input method service are present.
                EditText[] texts = {(EditText) this.argument};
                Object systemService = context == null ? null : context.getSystemService("input_method");
                InputMethodManager inputMethodManager = systemService instanceof InputMethodManager ? (InputMethodManager) systemService : null;
                View view = texts[0];
                if (view != null && inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                dialog.dismissSafely();
                // The dialog is dismissed before showItemMenu opens for code.
                fragment.showItemMenu(this.code);
                return result;
            }
            case 2: {
                AlertDialogFragment dialog = (AlertDialogFragment) obj;
                CurrencyConverterFragment fragment = (CurrencyConverterFragment) this.target;
                Context context = fragment.getContext();
                if (context == null) {
                    context = null;
                }
                // Here argument is the dialog builder, whose editText may be null.
                EditText editText = ((AlertBuilder) this.argument).editText;
                EditText[] texts = {editText == null ? null : editText};
                Object systemService = context == null ? null : context.getSystemService("input_method");
                InputMethodManager inputMethodManager = systemService instanceof InputMethodManager ? (InputMethodManager) systemService : null;
                View view = texts[0];
                if (view != null && inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                dialog.dismissSafely();
                // Codes 11 to 13 clear that advanced currency, and if it was the active field,
                // activeField falls back to 10. For example, code 12 with activeField 12 clears
                // currency 12 and sets activeField to 10. Other codes clear nothing but still save
                // and recalculate.
                switch (this.code) {
                    case 11:
                        fragment.setAdvCurrency(11, "");
                        if (fragment.activeField == 11) {
                            fragment.activeField = 10;
                            break;
                        }
                        break;
                    case 12:
                        fragment.setAdvCurrency(12, "");
                        if (fragment.activeField == 12) {
                            fragment.activeField = 10;
                            break;
                        }
                        break;
                    case 13:
                        fragment.setAdvCurrency(13, "");
                        if (fragment.activeField == 13) {
                            fragment.activeField = 10;
                            break;
                        }
                        break;
                }
                fragment.savePreferences();
                fragment.recalculate();
                return result;
            }
            default: {
                double doubleValue = ((Double) obj).doubleValue();
                HealthFragment fragment = (HealthFragment) this.argument;
                // Only a positive value opens the keypad. NaN, 0 and negative values start a
                // DelayedRunnable on a new thread instead.
                if (!Double.isNaN(doubleValue) && doubleValue != 0.0d && doubleValue > 0.0d) {
                    // The value is truncated, so 7.9 is stored as 7. If it differs from code,
                    // count resets to 0: code 5 with 7.9 clears count, while code 7 keeps it.
                    int value = (int) doubleValue;
                    EditorState state = (EditorState) this.target;
                    state.value = value;
                    if (this.code != value) {
                        state.count = 0;
                    }
                    fragment.getClass();
                    CalcRequest request = new CalcRequest(String.valueOf(state.count), fragment.inUnit, 2);
                    // The keypad is built with a request carrying the current count as text. It
                    // reports back through a DialogResultListener that holds the same state and
                    // fragment.
                    CalculatorKeypad keypad = new CalculatorKeypad(fragment, fragment.requireContext().getString(R.string.keypad_count_title), false, request);
                    keypad.resultListener = new DialogResultListener(state, fragment);
                    keypad.refreshPreview();
                } else {
                    new Thread(new DelayedRunnable(fragment, 3)).start();
                }
                return result;
            }
        }
    }
}
