// Stand-in for Google's User Messaging Platform (consent SDK; not on Maven Central): only the type the app implements.
package com.google.android.ump;

public interface ConsentInformation {
    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
