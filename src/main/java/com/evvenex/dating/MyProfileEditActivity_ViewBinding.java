/*
 * Binds eight view fields of MyProfileEditActivity to the views with matching ids, and clears
 * those fields again on unbind.
 */
package com.evvenex.dating;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MyProfileEditActivity_ViewBinding implements Unbinder {
  private MyProfileEditActivity target;

  /**
   * The one-argument form searches the activity's window decor view, so the content view must
   * already be set; each findRequiredViewAsType call throws if the id is absent or the view has
   * another type, naming the field in the message.
   */
  @UiThread
  public MyProfileEditActivity_ViewBinding(MyProfileEditActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyProfileEditActivity_ViewBinding(MyProfileEditActivity target, View source) {
    this.target = target;

    target.tvAge = Utils.findRequiredViewAsType(source, R.id.tvAge, "field 'tvAge'", TextView.class);
    target.profTitleRow = Utils.findRequiredViewAsType(source, R.id.profTitlerow, "field 'profTitleRow'", LinearLayout.class);
    target.whatilikerow = Utils.findRequiredViewAsType(source, R.id.whatilikerow, "field 'whatilikerow'", LinearLayout.class);
    target.whatidontlikerow = Utils.findRequiredViewAsType(source, R.id.whatidontlikerow, "field 'whatidontlikerow'", LinearLayout.class);
    target.whatisimportantrow = Utils.findRequiredViewAsType(source, R.id.whatisimportantrow, "field 'whatisimportantrow'", LinearLayout.class);
    target.tvFullName = Utils.findRequiredViewAsType(source, R.id.tvFullName, "field 'tvFullName'", TextView.class);
    target.fullNameContainer = Utils.findRequiredViewAsType(source, R.id.fullNameContainer, "field 'fullNameContainer'", LinearLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
  }

  /**
   * Nulling target first makes a second unbind throw instead of passing silently; then each bound
   * field is nulled so the activity no longer holds references to its views.
   */
  @Override
  @CallSuper
  public void unbind() {
    MyProfileEditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAge = null;
    target.profTitleRow = null;
    target.whatilikerow = null;
    target.whatidontlikerow = null;
    target.whatisimportantrow = null;
    target.tvFullName = null;
    target.fullNameContainer = null;
    target.toolbar = null;
  }
}
