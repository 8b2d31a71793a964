/*
 * Sets Screen012's Retake and Done button fields from the view tree by id, and clears them again
 * on unbind.
 */
package com.evvenex.dating;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class Screen012_ViewBinding implements Unbinder {
  private Screen012 target;

  @UiThread
  public Screen012_ViewBinding(Screen012 target) {
    // With no view given, it searches the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Screen012_ViewBinding(Screen012 target, View source) {
    this.target = target;

    target.btnRetake = Utils.findRequiredViewAsType(source, R.id.btnRetake, "field 'btnRetake'", Button.class);
    target.btnDone = Utils.findRequiredViewAsType(source, R.id.btnDone, "field 'btnDone'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Screen012 target = this.target;
    // target is cleared before the fields, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnRetake = null;
    target.btnDone = null;
  }
}
