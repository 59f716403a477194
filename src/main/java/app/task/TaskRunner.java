/*
 * Packs many unrelated deferred actions into one Runnable. The integer kind picks the branch in
 * run, and two untyped slots, first and second, carry that branch's inputs, which are cast back to
 * the expected types at run time. The branches complete callbacks and coroutine continuations from
 * futures, drain a bounded dispatcher's queue, notify condition controllers, report billing
 * timeouts and purchase updates, forward surface and render requests to a handler, resolve a
 * service version before posting a task, and carry out activity recreation steps. Each kind must
 * be paired with slot values of the matching types, or the casts in run throw ClassCastException.
 * toString has a custom form only for kind 0.
 */
package app.task;

import app.calc.store.ButtonClickListener;
import app.calc.store.CalcDatabase;
import app.core.FlexHolder;
import app.core.FontCallback;

import android.app.Activity;
import android.app.Application;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.view.SurfaceHolder;

import androidx.work.impl.workers.ConstraintTrackingWorker;
import androidx.work.s_2;
import androidx.work.t_2;

import auth.AuthComponent;

import billing.BillingResponse;
import billing.BillingResults;
import billing.ListResponseListener;

import com.google.android.gms.internal.play_billing.zzco;
import com.google.android.gms.internal.play_billing.zze;

import compat.ActivityRecreation;
import compat.RecreationCallbacks;

import constraints.ConditionController;

import continuations.ContinuationUtils;

import coroutines.BaseDispatcher;
import coroutines.CoroutineErrors;
import coroutines.ResumableContinuation;

import delay.DelayTracker;

import dispatch.BoundedDispatcher;

import function.ValueConsumer;

import futures.ResultFuture;

import handlers.HandlerDispatcher;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import lifecycle.ActivityTracker;

import logging.DebugLog;

import media.MenuProviderAdapter;

import model.VersionInfo;

import org.json.JSONObject;

import parsing.VersionParser;

import render.RenderRequest;

import results.FailureResult;

import scheduling.SharedScheduler;

import signals.SignalsCallback;

import support.FontCallbackHolder;
import support.SequentialExecutor;

import suspend.SuspendedCall;

import tasks.PostedTask;
import tasks.WorkRunner;

import trackers.ConditionTracker;

import ui.MainThread;

import util.EmptyContext;
import util.FutureUtils;

public final class TaskRunner implements Runnable {

    /**
     * Selects the branch in run and is fixed at construction, so a runner always performs the same
     * action.
     */
    public final int kind;

    /**
     * Not final because kind 7 overwrites it with the next queued task, which lets the same runner
     * object be handed back to the scheduler.
     */
    public Object first;

    /**
     * Which slot holds the target and which holds the argument differs per kind: kind 2 resumes
     * second with first, while kind 4 resumes first with second.
     */
    public final Object second;

    /**
     * Stores the slots in argument order, f into first and s into second.
     */
    public TaskRunner(int k, Object f, Object s) {
        this.kind = k;
        this.first = f;
        this.second = s;
    }

    /**
     * Fixes kind 1, with the future to await in first and the work runner in second.
     */
    public TaskRunner(WorkRunner workRunner, ResultFuture resultFuture, String str) {
        this.kind = 1;
        this.second = workRunner;
        this.first = resultFuture;
    }

    /**
     * Stores the slots crosswise, f into second and s into first, with the kind passed third.
     */
    public TaskRunner(Object f, Object s, int k, boolean j) {
        this.kind = k;
        this.second = f;
        this.first = s;
    }

    @Override
    public final void run() {
        s_2 result;
        ArrayList list;
        t_2 logger;
        switch (this.kind) {
            case 0:
                FutureCallback callback = (FutureCallback) this.second;
                ListenableFuture<Object> future = (ListenableFuture<Object>) this.first;
                Object v;
                // Failures go to onFailure: an ExecutionException contributes its cause, while
                // Errors and RuntimeExceptions, CancellationException among them, are passed as
                // they are; onSuccess runs only when getDone returns normally.
                try {
                    v = FutureUtils.getDone(future);
                } catch (ExecutionException e) {
                    callback.onFailure(e.getCause());
                    return;
                } catch (Error e2) {
                    callback.onFailure(e2);
                    return;
                } catch (RuntimeException e3) {
                    callback.onFailure(e3);
                    return;
                }
                callback.onSuccess(v);
                return;
            case 1:
                WorkRunner workRunner = (WorkRunner) this.second;
                // The outer finally calls onWorkFinished on every path, including the early
                // returns for interruption, cancellation, execution failure and a null result.
                try {
                    try {
                        result = (s_2) ((ResultFuture) this.first).get();
                    } catch (InterruptedException interruptedException) {
                        t_2 log = t_2.c();
                        int tag = WorkRunner.tag;
                        log.b(interruptedException);
                        return;
                    } catch (CancellationException e2) {
                        t_2 log = t_2.c();
                        int tag = WorkRunner.tag;
                        log.d(e2);
                        return;
                    } catch (ExecutionException e3) {
                        t_2 log = t_2.c();
                        int tag = WorkRunner.tag;
                        log.b(e3);
                        return;
                    }
                    // A null result is not stored, so workRunner.result keeps whatever value it
                    // had before.
                    if (result == null) {
                        t_2 log = t_2.c();
                        int tag = WorkRunner.tag;
                        String workerClassName = workRunner.spec.workerClassName;
                        log.b();
                        return;
                    }
                    t_2 log = t_2.c();
                    int tag = WorkRunner.tag;
                    String.format("%s returned a %s result.", workRunner.spec.workerClassName, result);
                    log.a();
                    // Stored only once the future has produced a non-null result.
                    workRunner.result = result;
                    return;
                } finally {
                    workRunner.onWorkFinished();
                }
            case 2:
                ((ResumableContinuation) this.second).resumeUndispatched((BaseDispatcher) this.first);
                return;
            case 3:
                logger = t_2.c();
                int tag = DelayTracker.tag;
                // The single spec from first is passed to the tracker's scheduler as a one-element
                // array.
                ButtonClickListener[] specs = {(ButtonClickListener) this.first};
                logger.a();
                ((DelayTracker) this.second).scheduler.schedule(specs);
                return;
            case 4:
                ((ResumableContinuation) this.first).resumeUndispatched((HandlerDispatcher) this.second);
                return;
            case 5:
                FontCallbackHolder fontHolder = (FontCallbackHolder) this.first;
                FontCallback fontCallback = (FontCallback) fontHolder.callback;
                // The holder's callback may be absent, in which case the typeface from second is
                // dropped.
                if (fontCallback != null) {
                    fontCallback.onFontRetrieved((Typeface) this.second);
                    return;
                }
                return;
            case 6:
                ((ValueConsumer) this.first).accept(this.second);
                return;
            case 7:
                // Runs up to 16 queued tasks before handing the rest back to the shared scheduler.
                int iterations = 0;
                BoundedDispatcher dispatcher;
                // Each pass runs the task in first and then asks the dispatcher for the next one.
                // For example, with 20 tasks in a row, tasks 1 to 16 run here, task 17 is left in
                // first, and the re-dispatched runner runs tasks 17 to 20 before nextTask returns
                // null.
                do {
                    try {
                        ((Runnable) this.first).run();
                    } catch (Throwable th) {
                        CoroutineErrors.handleException(EmptyContext.instance, th);
                    }
                    dispatcher = (BoundedDispatcher) this.second;
                    Runnable next = dispatcher.nextTask();
                    // An empty queue ends the drain without re-dispatching this runner.
                    if (next == null) {
                        return;
                    }
                    this.first = next;
                } while (++iterations < 16);
                // Reached only after 16 tasks have run and the next one is already loaded into
                // first.
                SharedScheduler.instance.dispatchTask(dispatcher, this);
                return;
            case 8:
                Iterator it = ((ArrayList) this.first).iterator();
                while (it.hasNext()) {
                    ConditionController controller = (ConditionController) it.next();
                    // The tracker's state is read again for each controller, and the controller's
                    // stored value is set before updateCallback so the field and the callback
                    // agree.
                    controller.currentValue = ((ConditionTracker) this.second).currentState;
                    controller.updateCallback(controller.callback, controller.currentValue);
                }
                return;
            case 9:
                FlexHolder signalsHolder = (FlexHolder) this.second;
                HashMap hashMap = (HashMap) signalsHolder.value;
                // A non-empty map is reported as a JSON object string; for example, a map from a
                // to 1 gives {"a":1}.
                if (hashMap.size() > 0) {
                    ((SignalsCallback) this.first).onSignalsCollected(new JSONObject(hashMap).toString());
                    return;
                }
                // With no collected signals, next decides the outcome: null reports an empty
                // string as success, and any string reports failure with that text.
                String error = (String) signalsHolder.next;
                SignalsCallback signalsCallback = (SignalsCallback) this.first;
                if (error == null) {
                    signalsCallback.onSignalsCollected("");
                    return;
                } else {
                    signalsCallback.onSignalsCollectionFailed(error);
                    return;
                }
            case 10:
                SequentialExecutor executor = (SequentialExecutor) this.first;
                // scheduleNext runs in finally so the executor moves on even when the task throws;
                // the exception still propagates out of run.
                try {
                    ((Runnable) this.second).run();
                    return;
                } finally {
                    executor.scheduleNext();
                }
            case 11:
                ConstraintTrackingWorker constraintTrackingWorker = (ConstraintTrackingWorker) this.second;
                // Holding the monitor of the worker's b field makes the check of c and the update
                // of d a single step for any code that synchronizes on the same object.
                synchronized (constraintTrackingWorker.b) {
                    // When c is set, d is given a new q_2 instance; otherwise d is handed the
                    // future from first.
                    if (constraintTrackingWorker.c) {
                        ConstraintTrackingWorker constraintTrackingWorker2 = (ConstraintTrackingWorker) this.second;
                        androidx.work.q_2 retryResult = new androidx.work.q_2();
                        constraintTrackingWorker2.d.i(retryResult);
                    } else {
                        ((ConstraintTrackingWorker) this.second).d.k((ListenableFuture) this.first);
                    }
                }
                return;
            case 12:
                com.android.billingclient.api.a_2 billingClient = (com.android.billingclient.api.a_2) this.first;
                // getClass acts as a null check: a null client throws NullPointerException before
                // any timeout is reported.
                billingClient.getClass();
                BillingResponse timeout = BillingResults.TIMEOUT;
                // Records the timeout with the client, then reports it to the listener with an
                // empty list. Kinds 14, 15, 17 and 18 follow the same pattern, each with a
                // different second argument to D and its own listener call.
                billingClient.D(24, 9, timeout);
                zzco emptyList = zzco.zzl();
                ((ListResponseListener) this.second).onResponse(timeout, emptyList);
                return;
            case 13:
                // Cancels a billing call that is still running and runs its timeout handler.
                Future future3 = (Future) this.first;
                // Both checks leave a finished or already cancelled call alone, so the timeout
                // handler runs only for a call that was still pending at the check.
                if (!future3.isDone() && !future3.isCancelled()) {
                    // Passing true allows the thread running the call to be interrupted.
                    future3.cancel(true);
                    zze.zzl("BillingClient", "Async task is taking too long, cancel it!");
                    Runnable runnable = (Runnable) this.second;
                    // The timeout handler in second is optional.
                    if (runnable != null) {
                        runnable.run();
                        return;
                    }
                    return;
                }
                return;
            case 14:
                com.android.billingclient.api.a_2 billingClient2 = (com.android.billingclient.api.a_2) this.first;
                billingClient2.getClass();
                BillingResponse timeout2 = BillingResults.TIMEOUT;
                billingClient2.D(24, 11, timeout2);
                ((com.revenuecat.purchases.google.usecase.c_2) this.second).a(timeout2, null);
                return;
            case 15:
                com.android.billingclient.api.a_2 billingClient3 = (com.android.billingclient.api.a_2) this.first;
                billingClient3.getClass();
                BillingResponse timeout3 = BillingResults.TIMEOUT;
                billingClient3.D(24, 7, timeout3);
                list = new ArrayList<>();
                ((com.google.firebase.remoteconfig.internal.c_2) this.second).b(timeout3, list);
                return;
            case 16:
                com.android.billingclient.api.a_2 billingClient4 = (com.android.billingclient.api.a_2) this.first;
                BillingResponse response = (BillingResponse) this.second;
                // The purchase update carries the response from second and no purchase list;
                // without a registered listener it is only logged.
                if (billingClient4.e.b != null) {
                    billingClient4.e.b.onPurchasesUpdated(response, null);
                    return;
                } else {
                    zze.zzl("BillingClient", "No valid listener is set in BroadcastManager");
                    return;
                }
            case 17:
                com.android.billingclient.api.a_2 billingClient5 = (com.android.billingclient.api.a_2) this.first;
                billingClient5.getClass();
                BillingResponse timeout5 = BillingResults.TIMEOUT;
                billingClient5.D(24, 3, timeout5);
                ((com.revenuecat.purchases.google.usecase.a_2) this.second).c(timeout5);
                return;
            case 18:
                com.android.billingclient.api.a_2 billingClient6 = (com.android.billingclient.api.a_2) this.first;
                billingClient6.getClass();
                BillingResponse timeout6 = BillingResults.TIMEOUT;
                billingClient6.D(24, 13, timeout6);
                ((com.revenuecat.purchases.google.usecase.b_2) this.second).a(timeout6, null);
                return;
            case 19:
                MenuProviderAdapter menuProviderAdapter = (MenuProviderAdapter) this.second;
                // ensureStarted runs before the handler lookup. If the handler is still null
                // afterwards, the surface texture is dropped without error. Kinds 20 and 21 do the
                // same for a surface holder and a render request, each under its own message code.
                MenuProviderAdapter.ensureStarted(menuProviderAdapter);
                if (MenuProviderAdapter.getHandler(menuProviderAdapter) != null) {
                    MenuProviderAdapter.getHandler(menuProviderAdapter).obtainMessage(111, (SurfaceTexture) this.first).sendToTarget();
                    return;
                }
                return;
            case 20:
                MenuProviderAdapter menuProviderAdapter2 = (MenuProviderAdapter) this.second;
                MenuProviderAdapter.ensureStarted(menuProviderAdapter2);
                if (MenuProviderAdapter.getHandler(menuProviderAdapter2) != null) {
                    MenuProviderAdapter.getHandler(menuProviderAdapter2).obtainMessage(110, (SurfaceHolder) this.first).sendToTarget();
                    return;
                }
                return;
            case 21:
                MenuProviderAdapter menuProviderAdapter3 = (MenuProviderAdapter) this.second;
                MenuProviderAdapter.ensureStarted(menuProviderAdapter3);
                if (MenuProviderAdapter.getHandler(menuProviderAdapter3) != null) {
                    MenuProviderAdapter.getHandler(menuProviderAdapter3).obtainMessage(107, (RenderRequest) this.first).sendToTarget();
                    return;
                }
                return;
            case 22:
                ResumableContinuation continuation = (ResumableContinuation) this.second;
                ListenableFuture listenableFuture = (ListenableFuture) this.first;
                try {
                    // Future.get blocks until the future completes if it has not already.
                    continuation.resumeWith(listenableFuture.get());
                    return;
                } catch (Throwable th2) {
                    // An ExecutionException is unwrapped to its cause; a throwable without a cause
                    // is used itself.
                    Throwable cause = th2.getCause();
                    if (cause == null) cause = th2;
                    // Cancellation of the future cancels the continuation; every other failure, an
                    // interrupt included, resumes it with a FailureResult.
                    if (th2 instanceof CancellationException) {
                        continuation.cancelWith(cause);
                        return;
                    } else {
                        continuation.resumeWith(new FailureResult(cause));
                        return;
                    }
                }
            case 23:
                ActivityTracker activityTracker = (ActivityTracker) this.second;
                activityTracker.listener.onActivity((Activity) this.first);
                return;
            case 24:
                SuspendedCall suspendedCall = (SuspendedCall) this.first;
                // Resumes the intercepted form of the suspended call in first with the throwable
                // in second wrapped as a failure.
                ContinuationUtils.intercepted(suspendedCall).resumeWith(new FailureResult((Throwable) this.second));
                return;
            case 25:
                AuthComponent authComponent = (AuthComponent) this.second;
                VersionInfo versionInfo;
                // The labeled block lets a successfully parsed version break past the fallback. A
                // disconnected component, or any exception while fetching or parsing, ends at
                // VersionInfo(false, "").
                resolve: {
                    if (authComponent.isConnected()) {
                        try {
                            String version = authComponent.service.version();
                            versionInfo = VersionParser.parse(new JSONObject(version));
                            break resolve;
                        } catch (Exception e4) {
                            Object[] logArgs = new Object[2];
                            logArgs[0] = "IgniteAuthenticationComponent";
                            // The error is reported through the events helper before the tag and
                            // message are logged.
                            com.digitalturbine.ignite.authenticator.events.a_2.a(com.digitalturbine.ignite.authenticator.events.c_2.ONE_DT_GENERAL_ERROR,
                                    e4);
                            logArgs[1] = e4.toString();
                            DebugLog.error("%s: resolveIgniteServiceVersion : unable to resolve version : %s", logArgs);
                        }
                    }
                    versionInfo = new VersionInfo(false, "");
                }
                // The task in first is posted to the main thread only after serviceVersion is set,
                // so it sees the resolved or fallback value.
                authComponent.serviceVersion = versionInfo;
                MainThread.handler.post((PostedTask) this.first);
                return;
            case 26:
                ((RecreationCallbacks) this.first).target = this.second;
                return;
            case 27:
                ((Application) this.first).unregisterActivityLifecycleCallbacks((RecreationCallbacks) this.second);
                return;
            default:
                try {
                    // Prefers the stop method that also takes a reason string and falls back to
                    // the shorter form when it is null; first is the receiver and second the first
                    // argument.
                    Method stopWithReason = ActivityRecreation.stopWithReasonMethod;
                    if (stopWithReason != null) {
                        stopWithReason.invoke(this.first, this.second, Boolean.FALSE, "AppCompat recreation");
                    } else {
                        ActivityRecreation.stopMethod.invoke(this.first, this.second, Boolean.FALSE);
                    }
                    return;
                } catch (RuntimeException e5) {
                    // Only a plain RuntimeException whose message starts with "Unable to stop" is
                    // rethrown; its subclasses and every other throwable are swallowed.
                    if (e5.getClass() == RuntimeException.class && e5.getMessage() != null && e5.getMessage().startsWith("Unable to stop")) {
                        throw e5;
                    }
                    return;
                } catch (Throwable unused) {
                    return;
                }
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 0:
                // Kind 0 describes itself through a CalcDatabase builder: a FlexHolder carrying
                // the callback from second is linked after the current tail and becomes the new
                // tail.
                CalcDatabase helper = new CalcDatabase(TaskRunner.class.getSimpleName());
                FlexHolder holder = new FlexHolder(24, false);
                ((FlexHolder) helper.tail).next = holder;
                helper.tail = holder;
                holder.value = (FutureCallback) this.second;
                return helper.toString();
            default:
                // Every other kind uses the default Object representation.
                return super.toString();
        }
    }
}
