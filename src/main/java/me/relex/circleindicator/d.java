package me.relex.circleindicator;

/**
 * Final and empty, so it cannot be subclassed and declares nothing to call.
 */
public final class d {
}
