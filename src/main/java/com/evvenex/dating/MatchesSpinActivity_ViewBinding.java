/*
 * Wires the ten bound fields of MatchesSpinActivity to views found under a root view, and sets
 * them to null on unbind. The one-argument constructor uses the activity window's decor view as
 * that root. Each lookup through Utils.findRequiredViewAsType names the field it fills, so a
 * missing or wrongly typed view fails at bind time.
 */
package com.evvenex.dating;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MatchesSpinActivity_ViewBinding implements Unbinder {
  private MatchesSpinActivity target;

  @UiThread
  public MatchesSpinActivity_ViewBinding(MatchesSpinActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MatchesSpinActivity_ViewBinding(MatchesSpinActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
    target.btnNavSpinBottle = Utils.findRequiredViewAsType(source, R.id.spinBottleButton, "field 'btnNavSpinBottle'", LinearLayout.class);
    target.btnNavMatches = Utils.findRequiredViewAsType(source, R.id.browseMatchesButton, "field 'btnNavMatches'", LinearLayout.class);
    target.btnRotateSpin = Utils.findRequiredViewAsType(source, R.id.btnRotate, "field 'btnRotateSpin'", FrameLayout.class);
    target.ivBtnRotateImg = Utils.findRequiredViewAsType(source, R.id.ivBtnRotateImg, "field 'ivBtnRotateImg'", ImageView.class);
    target.ivTile0 = Utils.findRequiredViewAsType(source, R.id.ivTile0, "field 'ivTile0'", ImageView.class);
    target.ivTile1 = Utils.findRequiredViewAsType(source, R.id.ivTile1, "field 'ivTile1'", ImageView.class);
    target.ivTile2 = Utils.findRequiredViewAsType(source, R.id.ivTile2, "field 'ivTile2'", ImageView.class);
    target.ivTile3 = Utils.findRequiredViewAsType(source, R.id.ivTile3, "field 'ivTile3'", ImageView.class);
    target.layoutLoading = Utils.findRequiredViewAsType(source, R.id.layoutLoading, "field 'layoutLoading'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MatchesSpinActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.btnNavSpinBottle = null;
    target.btnNavMatches = null;
    target.btnRotateSpin = null;
    target.ivBtnRotateImg = null;
    target.ivTile0 = null;
    target.ivTile1 = null;
    target.ivTile2 = null;
    target.ivTile3 = null;
    target.layoutLoading = null;
  }
}
