package com.nb.nb_utils;

@SuppressWarnings("ALL")
public final class R {
    private R() {
    }                               // prevent instantiation

}
