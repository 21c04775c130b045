package app.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.j_2;
import androidx.lifecycle.k_2;
import androidx.lifecycle.s_2;

import g0.e_2;
import g0.o_2;
import g0.u_2;

import java.util.WeakHashMap;

import m.h_2;

/**
 * Key dispatch, the lifecycle registry and instance-state saving are handled here for subclasses.
 */
public class LifecycleActivity extends Activity implements j_2, e_2 {
    public final k_2 lifecycleRegistry;

    public LifecycleActivity() {
        new h_2<>();
        lifecycleRegistry = new k_2(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        View decorView = getWindow().getDecorView();
        if (decorView != null) {
            WeakHashMap<View, u_2> viewMap = o_2.a;
        }
        return superDispatchKeyEvent(event);
    }

    @Override
    public final boolean dispatchKeyShortcutEvent(KeyEvent event) {
        View decorView = getWindow().getDecorView();
        if (decorView != null) {
            WeakHashMap<View, u_2> viewMap = o_2.a;
        }
        return super.dispatchKeyShortcutEvent(event);
    }

    /**
     * Returns the registry built in the constructor; the field is final, so it is the same
     * instance for the activity's life.
     */
    @Override
    public k_2 i() {
        return this.lifecycleRegistry;
    }

    /**
     * Public route to Activity's own dispatchKeyEvent that skips any subclass override of
     * dispatchKeyEvent.
     */
    public final boolean superDispatchKeyEvent(KeyEvent keyEvent) {
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    @SuppressLint({"RestrictedApi"})
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        s_2.c(this);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // The registry is given CREATED before the superclass saves instance state.
        k_2 registry = this.lifecycleRegistry;
        registry.d("markState");
        androidx.lifecycle.e_2.c state = androidx.lifecycle.e_2.c.CREATED;
        registry.d("setCurrentState");
        registry.f(state);
        super.onSaveInstanceState(bundle);
    }
}
