package com.evvenex.dating;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HelpActivity_ViewBinding implements Unbinder {
  private HelpActivity target;

  @UiThread
  public HelpActivity_ViewBinding(HelpActivity target) {
    // Looks up from the decor view, so the content view must be set before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HelpActivity_ViewBinding(HelpActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type; the quoted text
    // names the field.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
    target.btnHelpWelcome = Utils.findRequiredViewAsType(source, R.id.btnHelpWelcome, "field 'btnHelpWelcome'", LinearLayout.class);
    target.btnHelpGetStarted = Utils.findRequiredViewAsType(source, R.id.btnHelpGetStarted, "field 'btnHelpGetStarted'", LinearLayout.class);
    target.btnHelpTruthOrDare = Utils.findRequiredViewAsType(source, R.id.btnHelpTruthOrDare, "field 'btnHelpTruthOrDare'", LinearLayout.class);
    target.btnHelpToS = Utils.findRequiredViewAsType(source, R.id.btnHelpToS, "field 'btnHelpToS'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HelpActivity target = this.target;
    // Unbinding works once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.btnHelpWelcome = null;
    target.btnHelpGetStarted = null;
    target.btnHelpTruthOrDare = null;
    target.btnHelpToS = null;
  }
}
