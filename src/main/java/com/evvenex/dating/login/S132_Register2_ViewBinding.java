/*
 * Links the tvDobSelect view to S132_Register2's tvBtnDOBSelect field and clears it on unbind;
 * findRequiredViewAsType fails if the view is missing.
 */
package com.evvenex.dating.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvenex.dating.R;

public class S132_Register2_ViewBinding implements Unbinder {
  private S132_Register2 target;

  /**
   * Uses the activity window's decor view as the root to search.
   */
  @UiThread
  public S132_Register2_ViewBinding(S132_Register2 target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public S132_Register2_ViewBinding(S132_Register2 target, View source) {
    this.target = target;

    target.tvBtnDOBSelect = Utils.findRequiredViewAsType(source, R.id.tvDobSelect, "field 'tvBtnDOBSelect'", TextView.class);
  }

  /**
   * A second call throws, because the first clears target.
   */
  @Override
  @CallSuper
  public void unbind() {
    S132_Register2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBtnDOBSelect = null;
  }
}
