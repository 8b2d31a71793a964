/*
 * Looks up the two buttons and the message text of DialogRoundComplete by id and assigns them to
 * its fields; unbind sets them back to null.
 */
package com.evvenex.dating.help;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvenex.dating.R;

public class DialogRoundComplete_ViewBinding implements Unbinder {
  private DialogRoundComplete target;

  @UiThread
  public DialogRoundComplete_ViewBinding(DialogRoundComplete target) {
    // This uses the window's decor view as the search root, so it is valid only after the dialog's
    // content view is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DialogRoundComplete_ViewBinding(DialogRoundComplete target, View source) {
    this.target = target;

    target.btnViewChat = Utils.findRequiredViewAsType(source, R.id.btnViewChat, "field 'btnViewChat'", Button.class);
    target.btnNextRound = Utils.findRequiredViewAsType(source, R.id.btnNextRound, "field 'btnNextRound'", Button.class);
    // Each lookup throws if its view is missing or has the wrong type, so the layout must contain
    // all three ids.
    target.tvDialogRoundCompleteText = Utils.findRequiredViewAsType(source, R.id.tvDialogRoundCompleteText, "field 'tvDialogRoundCompleteText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogRoundComplete target = this.target;
    // target is cleared first, so a repeated unbind throws instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnViewChat = null;
    target.btnNextRound = null;
    target.tvDialogRoundCompleteText = null;
  }
}
