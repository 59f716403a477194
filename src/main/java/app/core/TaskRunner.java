/*
 * Defers one two-argument static call so it can be posted to a handler or executor. Kind chooses
 * which callee receives target and argument, and each case casts them to the types that callee
 * expects. Cases 0 through 28 each name a callee, and any other kind reaches default. Mismatched
 * types show up only when run executes, as a ClassCastException on the executing thread.
 */
package app.core;

import android.app.job.JobParameters;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.webkit.WebView;
import android.widget.ImageView;

import base.PendingRequest;

import com.amazon.aps.ads.util.adview.ApsAdViewImpl;
import com.amazon.aps.ads.util.adview.ApsAdViewWebBridge;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.ironsource.environment.thread.IronSourceThreadManager;
import com.ironsource.sdk.controller.v_2;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.common.Dispatcher;
import com.revenuecat.purchases.google.BillingWrapper;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.ads.UnityAdsImplementation;
import com.unity3d.services.ads.gmascar.managers.BiddingBaseManager;
import com.unity3d.services.ads.gmascar.models.BiddingSignals;
import com.unity3d.services.ads.operation.show.ShowOperationState;
import com.unity3d.services.store.core.api.Store;
import com.vungle.ads.A_2;
import com.vungle.ads.C0_2;
import com.vungle.ads.d0_2;
import com.vungle.ads.x_2;

import firebase.callables.InstallationsHandler;

import identity.PlatformInfo;

import listeners.DialogAction;
import listeners.ItemClickListener;

import reporting.EventReporter;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

public final class TaskRunner implements Runnable {
	/**
	 * Cases 0 to 28 select a callee, and any other value runs the default call.
	 */
	public final int kind;
	/**
	 * The first argument passed on, cast to the type the chosen case needs.
	 */
	public final Object target;
	/**
	 * The second argument passed on; nothing checks it until run.
	 */
	public final Object argument;

	/**
	 * No checks are made here; a wrong pairing of kind and types fails only when run executes.
	 */
	public TaskRunner(int kind, Object target, Object argument) {
		
		this.kind = kind;
		this.target = target;
		this.argument = argument;
	}

	@Override
	public final void run() {
		// Each case only forwards the arguments, and any exception reaches whoever runs this
		// Runnable.
		switch (kind) {
			default -> {
				com.vungle.ads.internal.util.i_2.b((String) this.target, (ItemClickListener) this.argument);
			}
			case 28 -> {
				com.vungle.ads.internal.util.a_2.a((Context) this.target, (com.vungle.ads.internal.util.a_2) this.argument);
			}
			case 27 -> {
				com.vungle.ads.internal.ui.c_2.a((com.vungle.ads.internal.ui.c_2) this.target, (WebView) this.argument);
			}
			case 26 -> {
				com.vungle.ads.internal.platform.a_2.a((com.vungle.ads.internal.platform.a_2) this.target, (PlatformInfo) this.argument);
			}
			case 25 -> {
				com.vungle.ads.internal.network.g.a((com.vungle.ads.internal.network.g) this.target, (String) this.argument);
			}
			case 24 -> {
				com.vungle.ads.internal.load.d_2.a.a((com.vungle.ads.internal.load.d_2) this.target, (Throwable) this.argument);
			}
			case 23 -> {
				com.vungle.ads.internal.q_2.c((com.vungle.ads.internal.q_2) this.target, (C0_2) this.argument);
			}
			case 22 -> {
				com.vungle.ads.internal.d_2.a.e((com.vungle.ads.internal.d_2) this.target, (C0_2) this.argument);
			}
			case 21 -> {
				d0_2.d.a((ImageView) this.target, (Bitmap) this.argument);
			}
			case 20 -> {
				d0_2.b.c((d0_2) this.target, (C0_2) this.argument);
			}
			case 19 -> {
				A_2.a.b((A_2) this.target, (C0_2) this.argument);
			}
			case 18 -> {
				x_2.a((x_2) this.target, (C0_2) this.argument);
			}
			case 17 -> {
				ShowOperationState.d((ShowOperationState) this.target, (UnityAds.UnityAdsShowCompletionState) this.argument);
			}
			case 16 -> {
				ShowOperationState.b((ShowOperationState) this.target, (String) this.argument);
			}
			case 15 -> {
				BiddingBaseManager.b((BiddingBaseManager) this.target, (String) this.argument);
			}
			case 14 -> {
				BiddingBaseManager.a((BiddingBaseManager) this.target, (BiddingSignals) this.argument);
			}
			case 13 -> {
				UnityAdsImplementation.a((IUnityAdsLoadListener) this.target, (String) this.argument);
			}
			case 12 -> {
				BillingWrapper.f((DialogAction) this.target, (PurchasesError) this.argument);
			}
			case 11 -> {
				BillingWrapper.c((PendingRequest) this.target, (BillingWrapper) this.argument);
			}
			case 10 -> {
				// Like case 7, it passes a Runnable together with its helper object to the callee.
				Dispatcher.b((Runnable) this.target, (Dispatcher) this.argument);
			}
			case 9 -> {
				v_2.r_2.a((v_2.r_2) this.target, (String) this.argument);
			}
			case 8 -> {
				v_2.i((v_2) this.target, (String) this.argument);
			}
			// The latch lets another thread wait until the callee has run the task.
			case 7 -> {
				IronSourceThreadManager.b((Runnable) this.target, (CountDownLatch) this.argument);
			}
			case 6 -> {
				ApsAdViewWebBridge.a((ApsAdViewWebBridge) this.target, (String) this.argument);
			}
			case 5 -> {
				ApsAdViewImpl.f((ApsAdViewImpl) this.target, (String) this.argument);
			}
			case 4 -> {
				InstallationsHandler.deliver((InstallationsHandler) this.target, (String) this.argument);
			}
			// Passing false to jobFinished tells JobScheduler not to reschedule the job.
			case 3 -> {
				// touches the service's static field before finishing the job
				int schedulerField = JobInfoSchedulerService.a;
				((JobInfoSchedulerService) this.target).jobFinished(
						(JobParameters) this.argument, false);
			}
			case 2 -> {
				EventReporter.report((EventReporter) this.target, (HashMap) this.argument);
			}
			case 1 -> {
				Store.a((Integer) this.target, (String) this.argument);
			}
			// Hands the retrieved Typeface to the waiting callback.
			case 0 -> ((FontRetrievalCallback) this.target).onFontRetrieved((Typeface) this.argument);
		}
	}
}
