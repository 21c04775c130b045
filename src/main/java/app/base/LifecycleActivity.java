/*
 * Gives a plain Activity an androidx Lifecycle. The registry built in the constructor is what
 * getLifecycle returns. The ReportFragment injected in onCreate feeds the activity's lifecycle
 * events into that registry. onSaveInstanceState moves the registry to CREATED. Key events pass
 * through superDispatchKeyEvent to the standard Activity dispatch, which is the hook
 * KeyEventDispatcher.Component requires.
 */
package app.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.collection.SimpleArrayMap;
import androidx.core.view.KeyEventDispatcher;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ReportFragment;

public class LifecycleActivity extends Activity implements LifecycleOwner, KeyEventDispatcher.Component {
    public final LifecycleRegistry lifecycleRegistry;

    public LifecycleActivity() {
        new SimpleArrayMap<>();
        lifecycleRegistry = new LifecycleRegistry(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Goes straight to the Activity's own dispatch, so no extra key handling happens here.
        return superDispatchKeyEvent(event);
    }

    @Override
    public final boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return super.dispatchKeyShortcutEvent(event);
    }

    @Override
    public Lifecycle getLifecycle() {
        return this.lifecycleRegistry;
    }

    public final boolean superDispatchKeyEvent(KeyEvent keyEvent) {
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    @SuppressLint({"RestrictedApi"})
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without this fragment, the registry would never receive ON_START, ON_RESUME and the
        // later events.
        ReportFragment.injectIfNeededIn(this);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        LifecycleRegistry registry = this.lifecycleRegistry;
        Lifecycle.State state = Lifecycle.State.CREATED;
        // Marking CREATED before the state is saved tells observers the activity is no longer
        // started.
        registry.setCurrentState(state);
        super.onSaveInstanceState(bundle);
    }
}
