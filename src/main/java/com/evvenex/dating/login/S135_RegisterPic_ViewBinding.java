package com.evvenex.dating.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvenex.dating.R;
import com.evvenex.dating.custom.StateProgressBar.StateProgressBar;

public class S135_RegisterPic_ViewBinding implements Unbinder {
  private S135_RegisterPic target;

  @UiThread
  public S135_RegisterPic_ViewBinding(S135_RegisterPic target) {
    // Looks up from the decor view, so the content view must be set before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public S135_RegisterPic_ViewBinding(S135_RegisterPic target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type; the quoted text
    // names the field.
    target.stateProgressBar = Utils.findRequiredViewAsType(source, R.id.state_progress_bar, "field 'stateProgressBar'", StateProgressBar.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    S135_RegisterPic target = this.target;
    // Unbinding works once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stateProgressBar = null;
    target.toolbar = null;
  }
}
