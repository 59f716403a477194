package app.ads;

// Imports of the library roles, which are left out of the build below.
/*
import transport.ContextBuilder;

import billing.BillingStatus;
import billing.PurchasesListener;

import contexts.ContextFactory;
*/

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.util.Base64;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
/*
import androidx.transition.Transition;
import androidx.transition.y_2;

import sql.SqlFunction;
*/

import com.braleria.dlcalculator.AdUtilFullscreenActivity;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
/*
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.inmobi.media.Y9;
import com.revenuecat.purchases.PurchasesOrchestrator;
import com.unity3d.services.ads.token.INativeTokenGeneratorListener;
import com.unity3d.services.ads.token.InMemoryTokenStorage;
import com.unity3d.services.core.webview.bridge.IInvocationCallbackInvoker;
import com.unity3d.services.core.webview.bridge.Invocation;
import com.unity3d.services.core.webview.bridge.SharedInstances;
import com.vungle.ads.internal.util.e_2;
*/

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/*
import priorities.PriorityCodes;
*/

import app.calculator.ui.RewardState;

/**
 * Routes many unrelated callback interfaces through one class; the kind value picks the branch
 * where a method has more than one.
 */
public final class CallbackRouter
implements ConsentInformation.OnConsentInfoUpdateFailureListener, OnApplyWindowInsetsListener, OnUserEarnedRewardListener {
    /**
     * Fixed at construction, so one instance always answers through the same branch.
     */
    public final int kind;

    public CallbackRouter(int n) {
        this.kind = n;
    }

    /**
     * This constructor always selects kind 25 and keeps no reference to the activity.
     */
    public CallbackRouter(AdUtilFullscreenActivity adUtilFullscreenActivity) {
        this.kind = 25;
    }

    // Library roles (androidx.transition TransitionNotification, datatransport SQLiteEventStore, material carousel and TextInputLayout, Firebase version extractors, Unity invocations): no public API, no app caller; left out of the build.
    /*
    @Override
    public void a(Transition.TransitionListener listener, Transition transition, boolean reversed) {
        // Kind 4 starts, 5 ends, 6 cancels, 7 pauses; every other kind resumes.
        switch (this.kind) {
            default: {
                listener.onTransitionResume(transition);
                return;
            }
            case 7: {
                listener.onTransitionPause(transition);
                return;
            }
            case 6: {
                listener.onTransitionCancel(transition);
                return;
            }
            case 5: {
                listener.onTransitionEnd(transition, reversed);
                return;
            }
            // Kind 4 leaves the switch and reaches the start call below.
            case 4: 
        }
        listener.onTransitionStart(transition, reversed);
    }

    @Override
    public CornerSize apply(CornerSize cornerSize) {
        return MaskableFrameLayout.a(cornerSize);
    }

    @Override
    public Object apply(Object object) {
        // Kind 9 expects a database and runs the query; any other kind expects a cursor and
        // answers whether it has rows.
        switch (this.kind) {
            default: {
                if (((Cursor)object).getCount() <= 0) return false;
                return true;
            }
            case 9: 
        }
        // The join keeps only contexts that have at least one event; distinct collapses the one
        // row per event into one per context.
        Cursor cursor = ((SQLiteDatabase)object).rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
        try {
            ArrayList arrayList = new ArrayList();
            while (cursor.moveToNext()) {
                ContextBuilder builder = ContextFactory.newBuilder();
                builder.setBackendName(cursor.getString(1));
                builder.priority = PriorityCodes.fromCode(cursor.getInt(2));
                String extras = cursor.getString(3);
                // Extras are stored as Base64 text with default flags; a null column stays null
                // rather than becoming an empty array.
                byte[] extrasBytes = extras == null ? null : Base64.decode(extras, 0);
                builder.extras = extrasBytes;
                arrayList.add(builder.build());
            }
            return arrayList;
        }
        finally {
            // Runs even when decoding or building throws, so the cursor is never left open.
            cursor.close();
        }
    }

    @Override
    public int countLength(Editable editable) {
        return TextInputLayout.b(editable);
    }

    @Override
    public String extract(Object object) {
        // 13 uses c, 14 uses b, 15 uses d, and every other kind uses a.
        int n = this.kind;
        object = (Context)object;
        if (n != 13) {
            if (n != 14) {
                if (n != 15) return FirebaseCommonRegistrar.a((Context)object);
                return FirebaseCommonRegistrar.d((Context)object);
            }
            return FirebaseCommonRegistrar.b((Context)object);
        }
        return FirebaseCommonRegistrar.c((Context)object);
    }

    @Override
    public void invokeCallback(Invocation invocation) {
        SharedInstances.a(invocation);
    }
    */

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        int n = AdUtilFullscreenActivity.defaultBackgroundColor;
        // Padding is replaced, not added to, so repeated inset passes do not accumulate.
        Insets insets = windowInsets.getInsets(7);
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        int color = AdUtilFullscreenActivity.useAlternateBackground() ? AdUtilFullscreenActivity.alternateBackgroundColor : AdUtilFullscreenActivity.defaultBackgroundColor;
        view.setBackgroundColor(color);
        // The insets are returned unconsumed, so child views still receive them.
        return windowInsets;
    }

    @Override
    public void onConsentInfoUpdateFailure(FormError consentError) {
    }

    // Library roles (Play Billing PurchasesUpdatedListener of InMobi and RevenueCat, Unity token listener): no public API, no app caller; left out of the build.
    /*
    @Override
    public void onPurchasesUpdated(BillingStatus billingStatus, List list) {
        if (this.kind != 20) {
            Y9.a(billingStatus, list);
            return;
        }
        ((PurchasesOrchestrator.Companion) null).a(billingStatus, list);
    }

    @Override
    public void onReady(String string) {
        InMemoryTokenStorage.a(string);
    }
    */

    @Override
    public void onUserEarnedReward(RewardItem item) {
        // With no listener registered the reward is ignored.
        if (RewardState.shared.listener == null) return;
        RewardState.shared.listener.invoke(item.getType(), item.getAmount());
    }

    // Library roles (Vungle ObjectInputStream provider, Firebase Remote Config continuations): no public API, no app caller; left out of the build.
    /*
    @Override
    public ObjectInputStream provideObjectInputStream(InputStream inputStream) throws IOException {
        return com.vungle.ads.internal.util.f_2.a(inputStream);
    }

    @Override
    public Task then(Object object) {
        // 17 uses g, 18 uses d, and every other kind uses f.
        switch (this.kind) {
            default: {
                return FirebaseRemoteConfig.f((ConfigFetchHandler.FetchResponse)object);
            }
            case 18: {
                return FirebaseRemoteConfig.d((ConfigContainer)object);
            }
            // Kind 17 leaves the switch and reaches the call below.
            case 17: 
        }
        return FirebaseRemoteConfig.g((ConfigFetchHandler.FetchResponse)object);
    }
    */
}
