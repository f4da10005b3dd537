package com.calvoria.ij.h;

/**
 * Listener type held by ANativeCustom.
 */
public interface ADNativeCustomListener {
}
