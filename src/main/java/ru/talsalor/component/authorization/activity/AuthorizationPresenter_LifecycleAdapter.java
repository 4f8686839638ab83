/*
 * Relays lifecycle events from a lifecycle owner to an AuthorizationPresenter: the lifecycle
 * library calls callMethods for each event, and only ON_STOP reaches the presenter.
 */
package ru.talsalor.component.authorization.activity;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AuthorizationPresenter_LifecycleAdapter implements GeneratedAdapter {
  final AuthorizationPresenter mReceiver;

  AuthorizationPresenter_LifecycleAdapter(AuthorizationPresenter receiver) {
    this.mReceiver = receiver;
  }

  /** Forwards ON_STOP to the presenter's onMoveToBackground, at most once per logger. */
  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
                          MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // Calls made for ON_ANY observers are ignored, because the presenter has no ON_ANY handler
    // here.
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_STOP) {
      // Without a logger the presenter is called on every ON_STOP; with one, approveCall decides.
      if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
        mReceiver.onMoveToBackground();
      }
      return;
    }
  }
}
