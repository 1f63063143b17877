package com.android.internal.util;

/**
 * Stand-in for the device's framework (stubs/): Android keeps this hidden interface for apps that
 * target API 29 or lower, and ACRA 4.9.2 reads /proc/self/cmdline through it at ACRA.init. The
 * SDK 35 classes that Robolectric runs on do not hold it, so the host supplies it here.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
