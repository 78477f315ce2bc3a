// Plain stand-in for the in-app billing library's processor: ready at once, and it answers unpaid.
package com.a.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class c {
    /** The store's answer: unpaid. Only code among the tests sets it. */
    static boolean paid;
    private static final int PURCHASE_REQUEST = 32459;
    private static final int RESULT_USER_CANCELED = 1;
    private final b handler;
    private final Set<String> owned = new HashSet<>();

    public interface b {
        void a(String productId, h details);

        void a(int errorCode, Throwable error);

        void m();

        void u();
    }

    public c(Context context, String licenseKey, b handler) {
        this.handler = handler;
        handler.m();
    }

    public boolean a(String productId) {
        return owned.contains(productId);
    }

    public void c(String productId) {
        owned.remove(productId);
    }

    /**
     * Answers inside this call with no purchase screen, where the store's purchase flow would
     * reply later; unpaid gives a cancel.
     */
    public void a(Activity activity, String productId) {
        if (!paid) {
            handler.a(RESULT_USER_CANCELED, new IllegalStateException("Not paid: " + productId));
            return;
        }
        owned.add(productId);
        handler.a(productId, new h());
    }

    public boolean a(int requestCode, int resultCode, Intent data) {
        return requestCode == PURCHASE_REQUEST;
    }

    public void c() {
    }
}
