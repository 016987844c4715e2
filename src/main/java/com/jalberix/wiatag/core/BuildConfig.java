package com.jalberix.wiatag.core;

public final class BuildConfig {
}
