/*
 * Binds Register3Fragment's toolbar and state progress bar fields to views found under a root view
 * that the caller supplies, and sets both fields back to null in unbind.
 */
package com.evvenex.dating.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvenex.dating.R;
import com.evvenex.dating.custom.StateProgressBar.StateProgressBar;

public class Register3Fragment_ViewBinding implements Unbinder {
  private Register3Fragment target;

  /**
   * Unlike the activity bindings, there is no one-argument constructor, so the views are looked up
   * only under the given source view.
   */
  @UiThread
  public Register3Fragment_ViewBinding(Register3Fragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type; the quoted text
    // names the field.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
    target.state_progress_bar = Utils.findRequiredViewAsType(source, R.id.state_progress_bar, "field 'state_progress_bar'", StateProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Register3Fragment target = this.target;
    // A second unbind throws, because the first one nulls target just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind the fragment no longer holds either view.
    target.toolbar = null;
    target.state_progress_bar = null;
  }
}
