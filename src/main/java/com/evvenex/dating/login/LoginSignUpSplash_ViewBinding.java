/*
 * Binds the three controls of LoginSignUpSplash by view id, throwing when a view is missing or has
 * the wrong type, and clears them again on unbind. The one-argument constructor looks the views up
 * in the activity's decor view, so it must run after setContentView.
 */
package com.evvenex.dating.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvenex.dating.R;

public class LoginSignUpSplash_ViewBinding implements Unbinder {
  private LoginSignUpSplash target;

  @UiThread
  public LoginSignUpSplash_ViewBinding(LoginSignUpSplash target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginSignUpSplash_ViewBinding(LoginSignUpSplash target, View source) {
    this.target = target;

    target.btnOpenLogin = Utils.findRequiredViewAsType(source, R.id.btnOpenLogin, "field 'btnOpenLogin'", Button.class);
    target.btnOpenRegister = Utils.findRequiredViewAsType(source, R.id.btnOpenRegister, "field 'btnOpenRegister'", Button.class);
    target.btnOpenForgotPass = Utils.findRequiredViewAsType(source, R.id.btnOpenForgotPass, "field 'btnOpenForgotPass'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginSignUpSplash target = this.target;
    // unbind may be called only once, because the first call nulls target and a second call then
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields means the activity no longer holds references to these views.
    target.btnOpenLogin = null;
    target.btnOpenRegister = null;
    target.btnOpenForgotPass = null;
  }
}
