/*
 * Packs a deferred call into one Runnable: a constructor stores an int selector and three untyped
 * slots, and run later casts the slots to the types that selector expects and makes the call. Most
 * selectors pass the three slots unchanged, in order, to a single static method. Selector 1 looks
 * up a transport backend and schedules work under a guard, and selector 2 starts an emoji font
 * load on a supplied executor. Selector 28 and the default deliver an HTTP outcome to a callback.
 * Nothing is checked at construction, so a slot of the wrong type surfaces only as a
 * ClassCastException when run executes.
 */
package task;

import actions.DialogAction;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import androidx.emoji2.text.o_2;
import androidx.emoji2.text.p_2;

import app.ads.CallbackRouter;
import app.core.FlexHolder;

import backends.Backend;

import billing.StoreClient;

import com.amazon.aps.ads.util.adview.ApsAdViewImpl;
import com.amazon.aps.shared.util.ApsAsyncUtil;
import com.amazon.aps.shared.util.ApsResult;
import com.amazon.device.ads.DtbOmSdkSessionManager;
import com.google.android.gms.common.util.BiConsumer;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigGetParameterHandler;
import com.iab.omid.library.amazon.adsession.FriendlyObstructionPurpose;
import com.ironsource.c7;
import com.ironsource.d5;
import com.ironsource.dl;
import com.ironsource.en;
import com.ironsource.gl;
import com.ironsource.mediationsdk.ads.nativead.AdapterNativeAdData;
import com.ironsource.mediationsdk.adunit.adapter.internal.nativead.AdapterNativeAdViewBinder;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.q4;
import com.ironsource.q4$c;
import com.ironsource.rj;
import com.ironsource.uj;
import com.ironsource.ul;
import com.ironsource.vg;
import com.ironsource.w6;
import com.ironsource.w6$a;
import com.ironsource.x5;
import com.revenuecat.purchases.PurchasesOrchestrator$Companion$canMakePayments$2$1;
import com.revenuecat.purchases.google.attribution.GoogleDeviceIdentifiersFetcher;
import com.revenuecat.purchases.interfaces.Callback;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ironsourceads.InitListener;
import com.unity3d.ironsourceads.InitRequest;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayInitListener;
import com.unity3d.mediation.LevelPlayInitRequest;
import com.unity3d.services.ads.operation.load.LoadOperationState;
import com.unity3d.services.core.properties.SdkProperties;
import com.unity3d.services.core.webview.WebView;
import com.vungle.ads.internal.load.c_2$b;
import com.vungle.ads.internal.load.d_2$a;
import com.vungle.ads.internal.network.f_2;
import com.vungle.ads.internal.protos.Sdk$SDKError;
import com.vungle.ads.internal.util.l_2;

import delivery.DeliveryBackend;

import events.ButtonClickListener;
import events.RowLongClickListener;

import fonts.FontConfigs;

import http.HttpCall;
import http.HttpCallback;
import http.HttpResponse;

import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import loading.LoadCallback;

import requests.RequestHandle;

import scheduling.EventScheduler;
import scheduling.SchedulerTask;

import startup.EmojiFontLoader;

import store.LocalEventStore;

import sync.SectionGuard;

/** Runs one of several deferred calls, selected by {@code kind}, with up to three captured values. */
public final class DispatchRunnable implements Runnable {
    /**
     * Chooses the branch taken by run; final, so one instance always performs the same kind of
     * call.
     */
    public final int kind;
    /**
     * First captured value, usually the receiver or first parameter of the selected call; in case
     * 28 and the default it is a holder whose extra field is read.
     */
    public final Object target;
    /**
     * Second captured value, cast in run to whatever the chosen branch needs, such as the command
     * in case 1 or the callback in case 2.
     */
    public final Object argument;
    /**
     * Third captured value, such as the click handler in case 1, the executor in case 2, or the
     * response or Throwable in the last two branches.
     */
    public final Object payload;

    /**
     * Fixes the kind at 1, so these arguments reach the scheduling branch of run with their types
     * already checked by the compiler.
     */
    public DispatchRunnable(EventScheduler target, RowLongClickListener argument, CallbackRouter callbackRouter, ButtonClickListener payload) {
        this.kind = 1;
        this.target = target;
        this.argument = argument;
        this.payload = payload;
    }

    /**
     * General form: the caller must pair kind with slots of the types that branch casts to,
     * because no check happens here.
     */
    public DispatchRunnable(Object target, Object argument, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                // Each delegating branch passes target, argument and payload in that order to one
                // static method, cast to its parameter types.
                GoogleDeviceIdentifiersFetcher.a((GoogleDeviceIdentifiersFetcher) this.target, (Application) this.argument, (DialogAction) this.payload);
                return;
            case 1:
                RowLongClickListener command = (RowLongClickListener) this.argument;
                // The command names the backend; this name is the key for the registry lookup
                // below.
                String backendName = command.backendName;
                ButtonClickListener click = (ButtonClickListener) this.payload;
                EventScheduler scheduler = (EventScheduler) this.target;
                Logger logger = EventScheduler.LOGGER;
                try {
                    Backend transport = scheduler.backendRegistry.get(backendName);
                    // An unregistered name ends the call after a warning, so no task is scheduled
                    // and the click handler is never decorated.
                    if (transport == null) {
                        String format = String.format("Transport backend '%s' is not registered", backendName);
                        logger.warning(format);
                        new IllegalArgumentException(format);
                        return;
                    }
                    // The backend must be a DeliveryBackend; any other Backend throws a
                    // ClassCastException, which the catch below logs.
                    ButtonClickListener apply = ((DeliveryBackend) transport).decorate(click);
                    SectionGuard guard = scheduler.guard;
                    // The task holds the scheduler, the command and the decorated handler, and it
                    // runs through the scheduler's guard cast to a LocalEventStore rather than
                    // being run directly.
                    SchedulerTask task = new SchedulerTask(scheduler, command, apply, 0);
                    ((LocalEventStore) guard).runGuarded(task);
                    return;
                } catch (Exception e) {
                    logger.warning("Error scheduling event " + e.getMessage());
                    return;
                }
            case 2:
                EmojiFontLoader loader = (EmojiFontLoader) this.target;
                LoadCallback callback = (LoadCallback) this.argument;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.payload;
                try {
                    p_2 config = FontConfigs.create(loader.context);
                    // A null configuration means no font provider, and the throw sends control to
                    // the catch below instead of returning quietly.
                    if (config == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    o_2 metadataLoader = (o_2) config.a;
                    // The executor is set while holding the loader's lock object d, so other code
                    // that takes the same lock sees field f consistently.
                    synchronized (metadataLoader.d) {
                        metadataLoader.f = threadPoolExecutor;
                    }
                    // The load is started with a wrapper that holds both the callback and the
                    // executor, so completion can be reported and the executor handled later.
                    config.a.a(new androidx.emoji2.text.j_2(callback, threadPoolExecutor));
                    return;
                } catch (Throwable error) {
                    callback.onFailed(error);
                    threadPoolExecutor.shutdown();
                    return;
                }
            case 3:
                ApsAdViewImpl.d((ApsAdViewImpl) this.target, (String) this.argument, (ValueCallback) this.payload);
                return;
            case 4:
                ApsAsyncUtil.a((ApsAsyncUtil.ApsExecutionListener) this.target, (ApsResult) this.argument, this.payload);
                return;
            case 5:
                DtbOmSdkSessionManager.c((DtbOmSdkSessionManager) this.target, (View) this.argument, (FriendlyObstructionPurpose) this.payload);
                return;
            case 6:
                ConfigGetParameterHandler.a((BiConsumer) this.target, (String) this.argument, (ConfigContainer) this.payload);
                return;
            case 7:
                c7.b((c7) this.target, (rj) this.argument, (vg) this.payload);
                return;
            case 8:
                d5.b((d5) this.target, (ImpressionDataListener) this.argument, (ImpressionData) this.payload);
                return;
            case 9:
                dl.o((dl) this.target, (LevelPlayAdInfo) this.argument, (LevelPlayAdError) this.payload);
                return;
            case 10:
                en.P((en) this.target, (AdapterNativeAdData) this.argument, (AdapterNativeAdViewBinder) this.payload);
                return;
            case 11:
                gl.r((gl) this.target, (Activity) this.argument, (String) this.payload);
                return;
            case 12:
                q4$c.b((q4) this.target, (String) this.argument, (q4.d_2) this.payload);
                return;
            case 13:
                // Here the request is the target and the context the argument, while case 14 below
                // puts the context first.
                uj.d((InitRequest) this.target, (Context) this.argument, (InitListener) this.payload);
                return;
            case 14:
                ul.d((Context) this.target, (LevelPlayInitRequest) this.argument, (LevelPlayInitListener) this.payload);
                return;
            case 15:
                w6$a.b((w6) this.target, (View) this.argument, (View) this.payload);
                return;
            case 16:
                x5.J((x5) this.target, (View) this.argument, (FrameLayout.LayoutParams) this.payload);
                return;
            case 17:
                PurchasesOrchestrator$Companion$canMakePayments$2$1.b((StoreClient) this.target, (AtomicBoolean) this.argument, (Callback) this.payload);
                return;
            case 18:
                LoadOperationState.b((LoadOperationState) this.target, (UnityAds.UnityAdsLoadError) this.argument, (String) this.payload);
                return;
            case 19:
                SdkProperties.a((IUnityAdsInitializationListener) this.target, (UnityAds.UnityAdsInitializationError) this.argument, (String) this.payload);
                return;
            case 20:
                WebView.a((WebView) this.target, (String) this.argument, (ValueCallback) this.payload);
                return;
            case 21:
                // Fully qualified because the short name p_2 already refers to the imported emoji
                // class in this file.
                com.vungle.ads.p_2.c((Sdk$SDKError.b_2) this.target, (String) this.argument, (l_2) this.payload);
                return;
            case 22:
                // Written with full package names because several short names in these packages
                // are the same as others used here.
                com.vungle.ads.internal.downloader.h_2.a((com.vungle.ads.internal.downloader.h_2) this.target, (com.vungle.ads.internal.downloader.i_2) this.argument, (com.vungle.ads.internal.downloader.g) this.payload);
                return;
            case 23:
                c_2$b.b((com.vungle.ads.internal.load.c_2) this.target, (com.vungle.ads.internal.downloader.i_2) this.argument, (com.vungle.ads.internal.downloader.a_2) this.payload);
                return;
            case 24:
                d_2$a.b((com.vungle.ads.internal.load.d_2) this.target, (RequestHandle) this.argument, (f_2) this.payload);
                return;
            case 25:
                com.vungle.ads.internal.network.g.b((com.vungle.ads.internal.network.g) this.target, (String) this.argument, (String) this.payload);
                return;
            case 26:
                // Qualified as android.webkit.WebView because the imported short name WebView
                // refers to the class used in case 20.
                com.vungle.ads.internal.ui.c_2.d((com.vungle.ads.internal.ui.c_2) this.target, (android.webkit.WebView) this.argument, (String) this.payload);
                return;
            case 27:
                com.vungle.ads.internal.ui.c_2.c((com.vungle.ads.internal.ui.c_2) this.target, (Handler) this.argument, (android.webkit.WebView) this.payload);
                return;
            case 28:
                // The call to report on is read from the holder's extra field, not from a slot
                // directly.
                HttpCall call = (HttpCall) ((FlexHolder) this.target).extra;
                // A call canceled before delivery is reported as an IOException with message
                // "Canceled" and the response in payload is dropped; otherwise the callback
                // receives the call and the response.
                if (call.cancelable.isCanceled()) {
                    ((HttpCallback) this.argument).onFailure(new IOException("Canceled"));
                    return;
                } else {
                    ((HttpCallback) this.argument).onResponse(call, (HttpResponse) this.payload);
                    return;
                }
            // Any kind not listed, from 29 upward or negative, treats target as a holder, argument
            // as an HttpCallback and payload as the Throwable passed to onFailure.
            default:
                Object holderExtra = ((FlexHolder) this.target).extra;
                ((HttpCallback) this.argument).onFailure((Throwable) this.payload);
                return;
        }
    }
}
