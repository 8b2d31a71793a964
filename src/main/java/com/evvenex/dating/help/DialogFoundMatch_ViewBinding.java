/*
 * Connects the annotated view fields of a DialogFoundMatch to the views of its layout, following
 * ButterKnife's binding pattern. The constructor searches the dialog's decor view by id and stores
 * each found view in the field of the same name; unbind clears those fields and the stored target
 * again. Each binding can be undone only once.
 */
package com.evvenex.dating.help;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvenex.dating.R;

/**
 * Holds the dialog only until unbind, so a null target marks a binding that has been cleared.
 */
public class DialogFoundMatch_ViewBinding implements Unbinder {
    private DialogFoundMatch target;

    @UiThread
    public DialogFoundMatch_ViewBinding(DialogFoundMatch target) {
        // Uses the window's decor view as the place to search, so the dialog's content must
        // already be set when this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DialogFoundMatch_ViewBinding(DialogFoundMatch target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when an id is missing from the layout or has another view
        // type; the quoted field name goes into that error message.
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tvMatchFoundUsername, "field 'tvName'", TextView.class);
        target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tvMatchFoundLocation, "field 'tvLocation'", TextView.class);
        target.ivProfilePic = Utils.findRequiredViewAsType(source, R.id.ivMatchFoundProfilePic, "field 'ivProfilePic'", ImageView.class);
        target.ivCloseMatchDialog = Utils.findRequiredViewAsType(source, R.id.ivCloseMatchDialog, "field 'ivCloseMatchDialog'", ImageView.class);
        target.btnMatchFoundDialogBlock = Utils.findRequiredViewAsType(source, R.id.btnMatchFoundDialogBlock, "field 'btnMatchFoundDialogBlock'", LinearLayout.class);
        target.btnMatchFoundDialogReport = Utils.findRequiredViewAsType(source, R.id.btnMatchFoundDialogReport, "field 'btnMatchFoundDialogReport'", LinearLayout.class);
        target.btnMatchFoundDialogTruthOrDare = Utils.findRequiredViewAsType(source, R.id.btnMatchFoundDialogTruthOrDare, "field 'btnMatchFoundDialogTruthOrDare'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DialogFoundMatch target = this.target;
        // A second unbind throws instead of silently passing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields are nulled, so a binding that has been cleared
        // stays cleared.
        this.target = null;

        // Nulling the fields stops the dialog from holding views of a layout that is no longer in
        // use.
        target.tvName = null;
        target.tvLocation = null;
        target.ivProfilePic = null;
        target.ivCloseMatchDialog = null;
        target.btnMatchFoundDialogBlock = null;
        target.btnMatchFoundDialogReport = null;
        target.btnMatchFoundDialogTruthOrDare = null;
    }
}
