// Stand-in for Google's User Messaging Platform (consent SDK; not on Maven Central): the error type its listener receives.
package com.google.android.ump;

public class FormError {
}
