package me.relex.circleindicator;

public final class e {
    /**
     * This is a compile-time constant, so callers inline the value and must be recompiled if it
     * changes.
     */
    public static final int scale_with_alpha = 2131034112;

    public e() {
    }
}
