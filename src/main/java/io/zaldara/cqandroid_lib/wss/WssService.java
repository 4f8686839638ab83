package io.zaldara.cqandroid_lib.wss;

import android.content.Context;

public class WssService {
    private final Context context;

    public WssService(Context context) {
        this.context = context;
    }
}
