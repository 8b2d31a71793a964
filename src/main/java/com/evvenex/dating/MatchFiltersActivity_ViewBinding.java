/*
 * Fills MatchFiltersActivity's four bound button fields with views found by id and clears them
 * again. The one-argument constructor searches the activity's decor view, and each lookup throws
 * if the view is missing or of the wrong type.
 */
package com.evvenex.dating;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MatchFiltersActivity_ViewBinding implements Unbinder {
  private MatchFiltersActivity target;

  @UiThread
  public MatchFiltersActivity_ViewBinding(MatchFiltersActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MatchFiltersActivity_ViewBinding(MatchFiltersActivity target, View source) {
    this.target = target;

    target.btnMale = Utils.findRequiredViewAsType(source, R.id.btnMale, "field 'btnMale'", LinearLayout.class);
    target.btnFemale = Utils.findRequiredViewAsType(source, R.id.btnFemale, "field 'btnFemale'", LinearLayout.class);
    target.btnMixed = Utils.findRequiredViewAsType(source, R.id.btnMixed, "field 'btnMixed'", LinearLayout.class);
    target.btnUpdateFilter = Utils.findRequiredViewAsType(source, R.id.btnUpdateFilter, "field 'btnUpdateFilter'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MatchFiltersActivity target = this.target;
    // Target is nulled on the first call, so any second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnMale = null;
    target.btnFemale = null;
    target.btnMixed = null;
    target.btnUpdateFilter = null;
  }
}
