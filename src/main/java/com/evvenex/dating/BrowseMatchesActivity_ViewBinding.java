package com.evvenex.dating;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BrowseMatchesActivity_ViewBinding implements Unbinder {
  private BrowseMatchesActivity target;

  @UiThread
  public BrowseMatchesActivity_ViewBinding(BrowseMatchesActivity target) {
    // Looks up from the decor view, so the content view must be set before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BrowseMatchesActivity_ViewBinding(BrowseMatchesActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type; the quoted text
    // names the field.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
    target.ivBtnForward = Utils.findRequiredViewAsType(source, R.id.ivBtnForward, "field 'ivBtnForward'", ImageButton.class);
    target.ivBtnBackward = Utils.findRequiredViewAsType(source, R.id.ivBtnBackward, "field 'ivBtnBackward'", ImageButton.class);
    target.btnNavSpinBottle = Utils.findRequiredViewAsType(source, R.id.spinBottleButton, "field 'btnNavSpinBottle'", LinearLayout.class);
    target.btnNavMatches = Utils.findRequiredViewAsType(source, R.id.browseMatchesButton, "field 'btnNavMatches'", LinearLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BrowseMatchesActivity target = this.target;
    // Unbinding works once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.ivBtnForward = null;
    target.ivBtnBackward = null;
    target.btnNavSpinBottle = null;
    target.btnNavMatches = null;
    target.toolbar = null;
  }
}
