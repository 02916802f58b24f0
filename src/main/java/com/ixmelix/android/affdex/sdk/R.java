package com.ixmelix.android.affdex.sdk;

public final class R {
    public final static class string {
        public final static int classifiers_version = 2131297330;
    }

}
