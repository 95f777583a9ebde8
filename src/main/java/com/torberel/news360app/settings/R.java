package com.torberel.news360app.settings;

public final class R {
}
