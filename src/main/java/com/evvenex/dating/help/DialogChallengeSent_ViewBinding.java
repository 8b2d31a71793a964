/*
 * Binds DialogChallengeSent's button field from a view tree and clears it in unbind. The
 * one-argument constructor searches the dialog window's decor view, so the content view must
 * already be set. unbind clears its target first, so a second call throws.
 */
package com.evvenex.dating.help;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvenex.dating.R;

public class DialogChallengeSent_ViewBinding implements Unbinder {
  private DialogChallengeSent target;

  @UiThread
  public DialogChallengeSent_ViewBinding(DialogChallengeSent target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DialogChallengeSent_ViewBinding(DialogChallengeSent target, View source) {
    this.target = target;

    // Throws if the tree has no view with this id or that view is not a Button.
    target.btnViewChallenges = Utils.findRequiredViewAsType(source, R.id.btnViewChallenges, "field 'btnViewChallenges'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogChallengeSent target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnViewChallenges = null;
  }
}
