/*
 * Binds the three buttons of Screen305 to its fields and clears them again. The one-argument
 * constructor uses the window's decor view as the root. Each id is found and cast to Button,
 * throwing if a view is missing or of another type.
 */
package com.evvenex.dating.challenge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvenex.dating.R;

public class Screen305_ViewBinding implements Unbinder {
  private Screen305 target;

  @UiThread
  public Screen305_ViewBinding(Screen305 target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Screen305_ViewBinding(Screen305 target, View source) {
    this.target = target;

    target.btnViewChallengeWeekly = Utils.findRequiredViewAsType(source, R.id.btnViewChallengeWeekly, "field 'btnViewChallengeWeekly'", Button.class);
    target.btnViewOthersAnswers = Utils.findRequiredViewAsType(source, R.id.btnViewOthersAnswers, "field 'btnViewOthersAnswers'", Button.class);
    target.btnViewMyAnswers = Utils.findRequiredViewAsType(source, R.id.btnViewMyAnswers, "field 'btnViewMyAnswers'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Screen305 target = this.target;
    // unbind works once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnViewChallengeWeekly = null;
    target.btnViewOthersAnswers = null;
    target.btnViewMyAnswers = null;
  }
}
