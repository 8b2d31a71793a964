/*
 * Binds the truth-or-dare screen's views into its fields, as used by ButterKnife. The constructor
 * looks up each required view by id and assigns it to the matching field. `unbind` clears them all
 * again.
 */
package com.evvenex.dating;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class StartTruthOrDareActivity_ViewBinding implements Unbinder {
  private StartTruthOrDareActivity target;

  @UiThread
  public StartTruthOrDareActivity_ViewBinding(StartTruthOrDareActivity target) {
    // With no source view given, the lookup searches the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StartTruthOrDareActivity_ViewBinding(StartTruthOrDareActivity target, View source) {
    this.target = target;

    // Each lookup requires the view to exist with the given type. The quoted field name is used in
    // the error raised when it does not.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
    target.tvUsername = Utils.findRequiredViewAsType(source, R.id.tvMatchUsername, "field 'tvUsername'", TextView.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tvMatchLocation, "field 'tvLocation'", TextView.class);
    target.tvIsOnline = Utils.findRequiredViewAsType(source, R.id.tvIsOnline, "field 'tvIsOnline'", TextView.class);
    target.ivIsOnlineIcon = Utils.findRequiredViewAsType(source, R.id.ivTruthOrDareOnlineIcon, "field 'ivIsOnlineIcon'", ImageView.class);
    target.ivProfilePic = Utils.findRequiredViewAsType(source, R.id.ivMatchPic, "field 'ivProfilePic'", ImageView.class);
    target.tvSubtitleText = Utils.findRequiredViewAsType(source, R.id.tvHeaderSubtitle, "field 'tvSubtitleText'", TextView.class);
    target.btnAskTruth = Utils.findRequiredViewAsType(source, R.id.btnAskTruth, "field 'btnAskTruth'", Button.class);
    target.btnAskDare = Utils.findRequiredViewAsType(source, R.id.btnAskDare, "field 'btnAskDare'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is cleared before its fields are nulled, so a second `unbind` call fails the null
    // check and throws.
    StartTruthOrDareActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.tvUsername = null;
    target.tvLocation = null;
    target.tvIsOnline = null;
    target.ivIsOnlineIcon = null;
    target.ivProfilePic = null;
    target.tvSubtitleText = null;
    target.btnAskTruth = null;
    target.btnAskDare = null;
  }
}
