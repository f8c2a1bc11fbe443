// Stand-in for GrowingIO's marker of instrumented methods.
package com.growingio.android.sdk.instrumentation;

public @interface Instrumented {
}
