/*
 * Holds two untyped slots, value and extra, and gives them a different role for each constructor,
 * and for some constructors a different role for each kind. Each method casts the slots to the
 * types it needs, so a method works only on an instance built by the matching constructor;
 * otherwise it throws ClassCastException. The roles include gradient colour stops, a Gson body
 * converter, call adapting and response callbacks that hop to an executor, work-database queries
 * and inserts, and a backend registry read lazily from service metadata. Others are action-mode
 * forwarding, emoji span collection, billing event logging, typeface result posting and publishing
 * a state into a SettableResult.
 */
package app.core;

import base.ValueProvider;

import http.HttpCall;
import http.HttpCallback;
import http.HttpResponse;
import http.ResponseContent;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.SparseIntArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.view.L_2;
import androidx.core.view.a0_2;
import androidx.core.view.l0_2;
import androidx.emoji2.text.u_2;
import androidx.emoji2.text.w_2;
import androidx.lifecycle.B_2;
import androidx.lifecycle.C_2;
import androidx.work.impl.WorkDatabase_Impl;
import androidx.work.z_2;

import com.google.android.datatransport.cct.CctBackendFactory;
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery;
import com.google.android.gms.internal.play_billing.zze;
import com.google.android.gms.internal.play_billing.zzjz;
import com.google.android.gms.internal.play_billing.zzkd;
import com.google.android.gms.internal.play_billing.zzks;
import com.google.android.gms.internal.play_billing.zzku;
import com.google.android.gms.internal.play_billing.zzli;
import com.google.android.gms.internal.play_billing.zzlk;
import com.google.android.gms.internal.play_billing.zzlq;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import actionmode.ModeCallback;
import actionmode.ModeWrapper;
import actionmode.SupportActionMode;

import appbar.AppCompatCallback;
import appbar.CompatDelegate;
import appbar.FadeOutListener;

import backend.BackendConfig;
import backend.BackendContext;
import backend.ConfigProvider;

import billing.BillingTransport;

import cct.CctDestination;

import collection.SimpleMap;

import task.DispatchRunnable;

import emoji.EmojiWatcher;
import emoji.WatcherEditableFactory;

import encoding.PayloadEncoding;

import engine.EngineComponent;
import engine.EngineConfig;
import engine.EngineMode;

import executor.MainThreadExecutor;
import executor.TaskExecutorHolder;

import fonts.TypefaceRequestCallback;

import future.SettableResult;

import inject.InstanceFactory;
import inject.ObjectFactory;

import live.PostValueTask;

import app.calc.store.CalcDatabase;
import model.InsertionAdapter;
import model.WorkRecord;

import runner.PendingTask;

import shared.MultiHandler;

import source.SourceHandle;

import storage.SqlQuery;
import storage.StoreDatabase;

import supply.LazyProvider;

import tasks.TaskTracker;

import transport.BackendDestination;
import transport.TransportHub;

import typeface.FailureNotifier;
import typeface.TypefaceResult;

import util.MathUtils;

import wrap.CallbackWrapper;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

import rest.BaseCall;
import rest.BodyConverter;
import rest.ExecutorCall;
import rest.ResponseAdapter;
import rest.ResponseCallback;
import rest.RestCall;
import rest.RestResponse;
import rest.RestUtils;

public class FlexHolder implements z_2, ValueProvider, ObjectFactory, androidx.emoji2.text.m, ModeCallback,
		OnCompleteListener, ResponseAdapter, ResponseCallback, HttpCallback, BodyConverter {
	/**
	 * Picks the role in the switch-based constructors and in get(); it is final, so an instance
	 * keeps one role for life.
	 */
	public final int kind;
	/**
	 * Meaning depends on the constructor; several methods read it, and d and logEventWithCount
	 * also replace it.
	 */
	public Object value;
	/**
	 * Second slot, typed by the constructor; findBackendFactory fills it lazily when it starts as
	 * null.
	 */
	public Object extra;

	/**
	 * Leaves value and extra null; d depends on a null value so that it creates its span holder on
	 * the first emoji.
	 */
	public FlexHolder(int style, boolean z) {
		
		kind = style;
	}

	public FlexHolder(int kind, Object value, Object extra) {
		
		this.kind = kind;
		this.value = value;
		this.extra = extra;
	}

	/**
	 * Spreads two colours over the range evenly, e.g. (c1, c2) gives value {c1, c2} at positions
	 * {0.0, 1.0}.
	 */
	public FlexHolder(int c1, int c2) {
		kind = 0;
		value = new int[] { c1, c2 };
		extra = new float[] { 0.0f, 1.0f };
	}

	/**
	 * Three colours land at 0.0, 0.5 and 1.0, so the middle colour sits exactly halfway.
	 */
	public FlexHolder(int c1, int c2, int c3) {
		kind = 0;
		value = new int[] { c1, c2, c3 };
		extra = new float[] { 0.0f, 0.5f, 1.0f };
	}

	/**
	 * Kind 17 keeps the Context and leaves extra null, which findBackendFactory needs in order to
	 * build its map; kind 23 pairs a fresh list with the application context; every other kind
	 * opens a private preferences file.
	 */
	public FlexHolder(Context app, int kind) {
		
		this.kind = kind;
		switch (kind) {
			default -> {
				value = app.getSharedPreferences("odt_storage", Context.MODE_PRIVATE);
				extra = new CallbackWrapper(1);
			}
			case 17 -> {
				value = app;
				extra = null;
			}
			case 23 -> {
				value = new ArrayList();
				extra = app.getApplicationContext();
			}
		}
	}

	/**
	 * Pairs colors[i] with pos[i]; pos must hold at least as many items as colors, and the items
	 * must be Integer and Float, or the loop throws.
	 */
	public FlexHolder(ArrayList colors, ArrayList pos) {
		kind = 0;
		int n = colors.size();
		value = new int[n];
		extra = new float[n];
		for (int i = 0; i < n; i++) {
			((int[]) value)[i] = (Integer) colors.get(i);
			((float[]) extra)[i] = (Float) pos.get(i);
		}
	}

	/**
	 * The default branch must set value to a C_2 before it calls updateState, because updateState
	 * casts value; kinds 14, 6 and 29 only create empty containers.
	 */
	public FlexHolder(int kind) {
		
		this.kind = kind;
		switch (kind) {
			default -> {
				value = new C_2();
				extra = new SettableResult();
				updateState(z_2.a1);
			}
			case 14 -> {
				value = new ArrayList();
				extra = new ArrayList();
			}
			case 6 -> {
				value = new HashMap();
				extra = null;
			}
			case 29 -> {
				value = new SparseIntArray(3);
				extra = new ArrayList(3);
			}
		}
	}

	/**
	 * Kind 13: any failure while building the transport, including the encoding check below, only
	 * marks it disabled, so the log methods always find a BillingTransport in extra.
	 */
	public FlexHolder(Context c, zzku info) {
		kind = 13;
		BillingTransport billingTransport = new BillingTransport();
		try {
			TransportHub.initialize(c);
			CalcDatabase factory = TransportHub.getInstance().newFactory(CctDestination.instance);
			PayloadEncoding encoding = new PayloadEncoding("proto");
			MultiHandler transformer = new MultiHandler(4);
			// The factory must list the "proto" encoding; otherwise the thrown
			// IllegalArgumentException is caught below and the transport stays disabled.
			Set set = (Set) factory.supportedEncodings;
			if (!set.contains(encoding)) {
				throw new IllegalArgumentException(String.format("%s is not supported byt this factory. Supported encodings are: %s.", new Object[] { encoding, set }));
			}
			billingTransport.transport = new CalcDatabase((BackendDestination) factory.destination, encoding, transformer, (TransportHub) factory.runtime);
		} catch (Throwable th) {
			billingTransport.disabled = true;
		}
		extra = billingTransport;
		value = info;
	}

	/**
	 * Kind 16 attaches a watcher to the field and shares one editable factory among all such
	 * fields.
	 */
	public FlexHolder(EditText v) {
		kind = 16;
		value = v;
		EmojiWatcher watcher = new EmojiWatcher(v);
		extra = watcher;
		v.addTextChangedListener(watcher);
		// Double-checked under the lock, so threads racing here still create only one factory.
		if (WatcherEditableFactory.instance == null) {
			synchronized (WatcherEditableFactory.lock) {
				if (WatcherEditableFactory.instance == null) {
					WatcherEditableFactory factory = new WatcherEditableFactory();
					try {
						WatcherEditableFactory.watcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher", false, WatcherEditableFactory.class.getClassLoader());
					} catch (Throwable th) {
						// the watcher class is optional; the factory works without it
					}
					WatcherEditableFactory.instance = factory;
				}
			}
		}
		// Set on every field, including when another field already created the shared factory.
		v.setEditableFactory(WatcherEditableFactory.instance);
	}

	/**
	 * Kinds 8, 9 and 10 choose adapter variants 1, 3 and 6, and any other kind chooses 0; value is
	 * always the database that the query methods use.
	 */
	public FlexHolder(WorkDatabase_Impl db, int kind) {
		
		this.kind = kind;
		switch (kind) {
			default -> {
				value = db;
				extra = new InsertionAdapter(db, 0);
			}
			case 9 -> {
				value = db;
				extra = new InsertionAdapter(db, 3);
			}
			case 10 -> {
				
				value = db;
				extra = new InsertionAdapter(db, 6);
			}
			case 8 -> {
				value = db;
				extra = new InsertionAdapter(db, 1);
			}
		}
	}

	/**
	 * The order is crossed: the first argument goes to extra and the second to value.
	 */
	public FlexHolder(Object index, Object filterInfo, int kind, boolean z) {
		
		this.kind = kind;
		extra = index;
		value = filterInfo;
	}

	@Override
	public Type getType() {
		return (Type) value;
	}

	@Override
	public Object adaptCall(RestCall call) {
		Executor executor = (Executor) extra;
		return executor == null ? call : new ExecutorCall(executor, call);
	}

	@Override
	public Object c() {
		// Returns the span holder that d built, or null if d never added a span.
		return (w_2) value;
	}

	@Override
	public Object convert(Object value) {
		ResponseContent s = (ResponseContent) value;
		Reader r = s.charStream();
		JsonReader jsonReader = ((Gson) this.value).newJsonReader(r);
		try {
			Object n = ((TypeAdapter) extra).read(jsonReader);
			JsonToken jsonToken = jsonReader.peek();
			if (jsonToken == JsonToken.END_DOCUMENT) return n;
			throw new JsonIOException("JSON document was not fully consumed.");
		} finally {
			s.close();
		}
	}

	@Override
	public boolean d(CharSequence sequence, int start, int end, androidx.emoji2.text.t_2 info) {
		// When bit 4 of info.c is set, no span is added, but the method still returns true.
		if ((info.c & 4) > 0) {
			return true;
		}
		// The holder is created once: Spannable input is used as it is and any other text is
		// copied, and later calls add spans to the same holder.
		if (value == null) {
			Spannable spannable;
			if (sequence instanceof Spannable) {
				spannable = (Spannable) sequence;
			} else {
				spannable = new SpannableString(sequence);
			}
			value = new w_2(spannable);
		}
		// Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge does not grow
		// the span.
		u_2 span = new u_2(info);
		((w_2) value).setSpan(span, start, end, 33);
		return true;
	}

	/**
	 * Runs the callback from value on the callbackExecutor of the ExecutorCall in extra;
	 * DispatchRunnable kind 28 carries a response here, and onFailure uses kind 29 for errors.
	 */
	@Override
	public void enqueueResponse(BaseCall call, RestResponse response) {
		((ExecutorCall) extra).callbackExecutor.execute(new DispatchRunnable(this, (ResponseCallback) value, response, 28));
	}

	/**
	 * Needs value to be a Context; the first call builds the name-to-class map and caches it in
	 * extra, so later calls skip PackageManager, and a missing service or metadata caches an empty
	 * map.
	 */
	public CctBackendFactory findBackendFactory(String name) {
		if ((Map) extra == null) {
			Context context = (Context) value;
			BaseBundle metadata = null;
			try {
				PackageManager packageManager = context.getPackageManager();
				if (packageManager != null) {
					ServiceInfo msi = packageManager.getServiceInfo(new ComponentName(context, TransportBackendDiscovery.class), PackageManager.GET_META_DATA);
					if (msi != null) {
						metadata = msi.metaData;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				metadata = null;
			}
			if (metadata == null) {
				extra = Collections.emptyMap();
			} else {
				// maps each transport name listed under a "backend:" key to that backend
				HashMap hashMap = new HashMap();
				for (String key : metadata.keySet()) {
					Object val = metadata.get(key);
					if ((val instanceof String) && key.startsWith("backend:")) {
						// The -1 limit keeps empty pieces, which the isEmpty check then drops,
						// e.g. "a, ,b" yields only "a" and "b".
						String[] splits = ((String) val).split(",", -1);
						for (String split : splits) {
							String trimmed = split.trim();
							if (!trimmed.isEmpty()) {
								// substring(8) strips the eight-character "backend:" prefix, so
								// key "backend:x.Y" with value "a,b" maps both "a" and "b" to
								// "x.Y".
								String transport = key.substring(8);
								hashMap.put(trimmed, transport);
							}
						}
					}
				}
				extra = hashMap;
			}
		}
		// An unknown transport name returns null without any reflection.
		String name2 = (String) ((Map) extra).get(name);
		if (name2 == null) {
			return null;
		}
		// The class needs a no-argument constructor; a class that is not a CctBackendFactory makes
		// asSubclass throw ClassCastException, which none of these catches handle, while each
		// caught failure returns null.
		try {
			Class backendClass = Class.forName(name2);
			Class asSubclass = backendClass.asSubclass(CctBackendFactory.class);
			return (CctBackendFactory) asSubclass.getDeclaredConstructor((Class[]) null).newInstance((Object[]) null);
		} catch (ClassNotFoundException e) {
			new StringBuilder("Class ").append(name2).append(" is not found.");
			return null;
		} catch (IllegalAccessException e) {
			new StringBuilder("Could not instantiate ").append(name2).append(".");
			return null;
		} catch (InstantiationException e) {
			new StringBuilder("Could not instantiate ").append(name2).append(".");
			return null;
		} catch (NoSuchMethodException e) {
			"Could not instantiate ".concat(name2);
			return null;
		} catch (InvocationTargetException e) {
			"Could not instantiate ".concat(name2);
			return null;
		}
	}

	/**
	 * Lists the work_spec_id of every row whose prerequisite is the given id; a null id binds SQL
	 * NULL, which "=" never matches, so the list comes back empty.
	 */
	public ArrayList getDependentWorkIds(String state) {
		SqlQuery k = SqlQuery.acquire(1, "SELECT work_spec_id FROM dependency WHERE prerequisite_id=?");
		if (state == null) {
			k.bindNull(1);
		} else {
			k.bindString(1, state);
		}
		StoreDatabase dl = (WorkDatabase_Impl) value;
		// Must run off the main thread, and the same holds for every query method here.
		dl.assertNotMainThread();
		Cursor q = dl.query(k);
		try {
			ArrayList list = new ArrayList(q.getCount());
			while (q.moveToNext()) {
				list.add(q.getString(0));
			}
			return list;
		} finally {
			q.close();
			k.release();
		}
	}

	@Override
	public Object get() {
		// Kind 18 builds a BackendContext; every other kind builds a new EngineComponent and pulls
		// a fresh config from the provider on each call.
		switch (this.kind) {
			default -> {
				MultiHandler first = new MultiHandler(25);
				MultiHandler second = new MultiHandler(24);
				EngineMode mode = EngineMode.defaultMode;
				Object config = ((LazyProvider) value).get();
				return new EngineComponent(first, second, mode, (EngineConfig) config, (SourceHandle) extra);
			}
			case 18 -> {
				Context context = (Context) ((InstanceFactory) value).instance;
				Object config = ((ConfigProvider) extra).get();
				return new BackendContext(context, (BackendConfig) config);
			}
		}
	}

	/**
	 * Returns null both when no row has the key and when its long_value is NULL.
	 */
	public Long getLongPreference(String key) {
		SqlQuery k = SqlQuery.acquire(1, "SELECT long_value FROM Preference where `key`=?");
		k.bindString(1, key);
		StoreDatabase dl = (WorkDatabase_Impl) value;
		dl.assertNotMainThread();
		Cursor q = dl.query(k);
		try {
			Long valueOf = null;
			if (q.moveToFirst()) {
				if (!q.isNull(0)) {
					valueOf = Long.valueOf(q.getLong(0));
				}
			}
			return valueOf;
		} finally {
			q.close();
			k.release();
		}
	}

	/**
	 * DISTINCT makes a tag that is stored twice come back once; a null id returns an empty list.
	 */
	public ArrayList getTagsForWorkSpec(String workSpecId) {
		SqlQuery query = SqlQuery.acquire(1, "SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?");
		if (workSpecId == null) {
			query.bindNull(1);
		} else {
			query.bindString(1, workSpecId);
		}
		StoreDatabase db = (WorkDatabase_Impl) value;
		db.assertNotMainThread();
		Cursor cursor = db.query(query);
		try {
			ArrayList tags = new ArrayList(cursor.getCount());
			while (cursor.moveToNext()) {
				int i = 6 ^ 0;
				tags.add(cursor.getString(0));
			}
			return tags;
		} finally {
			cursor.close();
			query.release();
		}
	}

	/**
	 * If insert throws, setTransactionSuccessful is skipped, so endTransaction rolls the insert
	 * back.
	 */
	public void insertRecord(WorkRecord record) {
		StoreDatabase db = (WorkDatabase_Impl) this.value;
		db.assertNotMainThread();
		db.beginTransaction();
		try {
			((InsertionAdapter) extra).insert(record);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Tells the wrapped callback first, then cancels the pending popup show, fades the bar out,
	 * and finally reports the ending mode and clears it.
	 */
	public void onActionModeDestroy(SupportActionMode mode) {
		CallbackWrapper helper = (CallbackWrapper) value;
		ModeWrapper modeWrapper = helper.wrapMode(mode);
		((ActionMode.Callback) helper.callback).onDestroyActionMode(modeWrapper);
		CompatDelegate appCompatDelegate = (CompatDelegate) extra;
		if (appCompatDelegate.actionModePopup != null) {
			appCompatDelegate.window.getDecorView().removeCallbacks(appCompatDelegate.showActionModePopup);
		}
		if (appCompatDelegate.actionModeView != null) {
			// Cancels a running fade first so that two animations never drive the same view.
			l0_2 running = appCompatDelegate.fadeAnimation;
			if (running != null) {
				running.b();
			}
			l0_2 alpha = a0_2.a(appCompatDelegate.actionModeView);
			alpha.a(0.0f);
			appCompatDelegate.fadeAnimation = alpha;
			alpha.d(new FadeOutListener(this, 2));
		}
		((AppCompatCallback) appCompatDelegate.appCompatCallback).onSupportActionModeFinished(appCompatDelegate.actionMode);
		// Cleared only after the callback has received the ending mode.
		appCompatDelegate.actionMode = null;
		ViewGroup group = appCompatDelegate.subDecor;
		WeakHashMap viewRegistry = a0_2.a;
		L_2.c(group);
		appCompatDelegate.updateBackCallback();
	}

	/**
	 * Caches one menu wrapper per framework menu in helper.menus, so repeated prepares reuse the
	 * same wrapper.
	 */
	public boolean onActionModePrepare(SupportActionMode mode, Menu menu) {
		CompatDelegate appCompatDelegate = (CompatDelegate) extra;
		ViewGroup group = appCompatDelegate.subDecor;
		WeakHashMap viewRegistry = a0_2.a;
		L_2.c(group);
		CallbackWrapper helper = (CallbackWrapper) value;
		ModeWrapper modeWrapper = helper.wrapMode(mode);
		SimpleMap menus = (SimpleMap) helper.menus;
		Menu menuWrapper = (Menu) menus.get(menu);
		if (menuWrapper == null) {
			menuWrapper = new androidx.appcompat.view.menu.C_2((Context) helper.context, (androidx.appcompat.view.menu.n_2) menu);
			menus.put(menu, menuWrapper);
		}
		return ((ActionMode.Callback) helper.callback).onPrepareActionMode(modeWrapper, menuWrapper);
	}

	/**
	 * Code 0 means success and posts the typeface; any other code posts a failure that carries
	 * that code, and both run through the handler in extra.
	 */
	public void onLogChanged(TypefaceResult result) {
		int code = result.result;
		TypefaceRequestCallback callback = (TypefaceRequestCallback) value;
		Handler handler = (Handler) extra;
		if (code == 0) {
			handler.post(new PendingTask(5, callback, result.typeface));
		} else {
			handler.post(new FailureNotifier(callback, code, 0));
		}
	}

	/**
	 * Posts the delivery task only when no value is pending; if one is pending, the new state just
	 * replaces it, so a burst such as s1 then s2 posts once and delivers s2.
	 */
	public void updateState(MathUtils state) {
		B_2 liveData = (C_2) value;
		boolean shouldPost;
		synchronized (liveData.a) {
			shouldPost = liveData.f == B_2.k_3;
			liveData.f = state;
		}
		if (shouldPost) {
			TaskExecutorHolder ftInstance = TaskExecutorHolder.getInstance();
			PostValueTask postTask = liveData.j;
			MainThreadExecutor taskExecutorDelegate = ftInstance.delegate;
			// Creates the main-thread handler lazily, under the lock, so only one is ever created.
			if (taskExecutorDelegate.mainHandler == null) {
				synchronized (taskExecutorDelegate.lock) {
					if (taskExecutorDelegate.mainHandler == null) {
						taskExecutorDelegate.mainHandler = MainThreadExecutor.createHandler(Looper.getMainLooper());
					}
				}
			}
			taskExecutorDelegate.mainHandler.post(postTask);
		}
		// Completes the SettableResult with a y_2 state or fails it with a w_2 state's cause; any
		// other state leaves it pending.
		if (state instanceof androidx.work.y_2) {
			((SettableResult) extra).set((androidx.work.y_2) state);
		} else if (state instanceof androidx.work.w_2) {
			androidx.work.w_2 failure = (androidx.work.w_2) state;
			((SettableResult) extra).setException(failure.a);
		}
	}

	/**
	 * A null event is ignored, and any error is logged rather than thrown.
	 */
	public void logEvent(zzjz eventType) {
		if (eventType == null) {
			return;
		}
		try {
			zzli builder = zzlk.zzc();
			builder.zzo((zzku) value);
			builder.zza(eventType);
			zzlk logRequest = (zzlk) builder.zzf();
			((BillingTransport) extra).send(logRequest);
		} catch (Throwable th) {
			zze.zzm("BillingLogger", "Unable to log.", th);
		}
	}

	@Override
	public void onComplete(Task task) {
		TaskTracker tracker = (TaskTracker) value;
		TaskCompletionSource taskCompletionSource = (TaskCompletionSource) extra;
		synchronized (tracker.lock) {
			tracker.pendingSources.remove(taskCompletionSource);
		}
	}

	/**
	 * A fatal error from the callback is rethrown through throwIfFatal; any other error is only
	 * printed.
	 */
	@Override
	public void onFailure(HttpCall call, IOException iOException) {
		try {
			((ResponseCallback) value).onFailure(iOException);
		} catch (Throwable th) {
			RestUtils.throwIfFatal(th);
			th.printStackTrace();
		}
	}

	@Override
	public void onFailure(Throwable throwable) {
		((ExecutorCall) extra).callbackExecutor.execute(new DispatchRunnable(this, (ResponseCallback) value, throwable, 29));
	}

	/**
	 * A parse failure goes to onFailure and stops there; a parsed response goes to
	 * enqueueResponse, and errors from either callback are handled as in onFailure.
	 */
	@Override
	public void onResponse(HttpCall httpCall, HttpResponse httpResponse) {
		ResponseCallback callback = (ResponseCallback) value;
		RestCall call = (RestCall) extra;
		RestResponse response;
		try {
			response = call.parseResponse(httpResponse);
		} catch (Throwable parseError) {
			RestUtils.throwIfFatal(parseError);
			try {
				callback.onFailure(parseError);
			} catch (Throwable callbackError) {
				RestUtils.throwIfFatal(callbackError);
				callbackError.printStackTrace();
			}
			return;
		}
		try {
			callback.enqueueResponse(call, response);
		} catch (Throwable callbackError) {
			RestUtils.throwIfFatal(callbackError);
			callbackError.printStackTrace();
		}
	}

	/**
	 * Replaces value with a copy that carries count, so this call and every later log call include
	 * it.
	 */
	public void logEventWithCount(zzjz eventType, int count) {
		try {
			zzks builder = (zzks) ((zzku) value).zzn();
			builder.zza(count);
			value = (zzku) builder.zzf();
			logEvent(eventType);
		} catch (Throwable th) {
			zze.zzm("BillingLogger", "Unable to log.", th);
		}
	}

	/**
	 * Same steps as logEvent, but it records a payment-flow step instead of an event.
	 */
	public void logCreate(zzkd paymentFlowStep) {
		if (paymentFlowStep == null) {
			return;
		}
		try {
			zzli builder = zzlk.zzc();
			builder.zzo((zzku) value);
			builder.zzm(paymentFlowStep);
			zzlk logRequest = (zzlk) builder.zzf();
			((BillingTransport) extra).send(logRequest);
		} catch (Throwable th) {
			zze.zzm("BillingLogger", "Unable to log.", th);
		}
	}

	/**
	 * Unlike the other log methods it has no null check; a failure from a null input is caught and
	 * logged.
	 */
	public void logInit(zzlq initInput) {
		try {
			BillingTransport billingTransport = (BillingTransport) extra;
			zzli builder = zzlk.zzc();
			builder.zzo((zzku) value);
			builder.zzp(initInput);
			zzlk logRequest = (zzlk) builder.zzf();
			billingTransport.send(logRequest);
		} catch (Throwable th) {
			zze.zzm("BillingLogger", "Unable to log.", th);
		}
	}
}
