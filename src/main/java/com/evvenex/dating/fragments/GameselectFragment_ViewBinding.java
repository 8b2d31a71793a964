/*
 * Generated ButterKnife binder that fills the four annotated view fields of GameselectFragment
 * from a root view and clears them again on unbind. The constructor must run before those fields
 * are used, and unbind may run only once per binding.
 */
package com.evvenex.dating.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvenex.dating.R;

public class GameselectFragment_ViewBinding implements Unbinder {
  private GameselectFragment target;

  @UiThread
  public GameselectFragment_ViewBinding(GameselectFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing from the layout or the view is not of
    // the given class, and the quoted field name appears in that error.
    target.tvUsername = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvUsername'", TextView.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tvLocation, "field 'tvLocation'", TextView.class);
    target.btnContinueChat = Utils.findRequiredViewAsType(source, R.id.btnContinueChat, "field 'btnContinueChat'", Button.class);
    target.btnContinueTorD = Utils.findRequiredViewAsType(source, R.id.btnContinueTorD, "field 'btnContinueTorD'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GameselectFragment target = this.target;
    // A second call throws because the target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvUsername = null;
    target.tvLocation = null;
    target.btnContinueChat = null;
    target.btnContinueTorD = null;
  }
}
