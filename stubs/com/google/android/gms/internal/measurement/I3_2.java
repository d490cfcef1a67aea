package com.google.android.gms.internal.measurement;

/** Stand-in for the obfuscated measurement SDK class of this name. */
public class I3_2 {
}
