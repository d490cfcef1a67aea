package com.google.android.gms.internal.measurement;

/** Stand-in for the obfuscated measurement SDK class of this name: a string and a long flag. */
public class l3_2 {
    public static final MeasurementFlag<String> e = new MeasurementFlag<>("");
    public static final MeasurementFlag<Long> k0 = new MeasurementFlag<>(0L);
}
