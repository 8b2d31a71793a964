/*
 * Offers to start a new game of the given kind, with a rules pane that replaces the intro text in
 * place. onCreate builds the intro from three strings, the middle one chosen by game 0, 1 or 2 and
 * left out for any other value. The round button reports button 1 and dismisses. The rules button
 * hides the intro and itself and shows the rules pane. The pane's height is fitted to the screen
 * height left after fixed margins, the action bar and the button area, and is capped at 222 dp.
 */
package com.evvenex.dating.help;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenex.dating.R;

public class DialogButtonHelp extends Dialog implements
        View.OnClickListener {

    public Activity activity;
    public Dialog dialog;
    public ImageView roundbutton;

    public TextView helpText;
    /**
     * 0, 1 and 2 select game texts. Any other value gives an intro without a game name and leaves
     * the rules text as the layout defines it.
     */
    public int game;

    /**
     * Called without a null check when the round button is pressed.
     */
    public DialogButtonClick clicked;

    public interface DialogButtonClick {
        void onButtonClicked(int button);
    }
    public Button rulesButton;

    public DialogButtonHelp(Activity activity, int game, DialogButtonClick clicked) {
        super(activity);
        this.activity = activity;
        this.game = game;
        this.clicked = clicked;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // Same square test as the other dialogs, using system display metrics.
        boolean square = (dm.heightPixels == dm.widthPixels);
        setContentView( square ? R.layout.dialog_button_help_square : R.layout.dialog_button_help);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final TextView t_title = findViewById(R.id.title);

        String title;
        title = activity.getResources().getString(R.string.newgame);
        t_title.setText(title);

        helpText = findViewById(R.id.helptext);
        String text;
        text = activity.getResources().getString(R.string.startnewgame);

        // Example: game 1 gives startnewgame, wordplay and startnewgame2 joined directly, with no
        // separator added here.
        switch (game) {
            case 0:
                text += activity.getResources().getString(R.string.truthordare);
                break;
            case 1:
                text += activity.getResources().getString(R.string.wordplay);
                break;
            case 2:
                text += activity.getResources().getString(R.string.twotruths);
                break;
            default:
                break;
        }

        text += activity.getResources().getString(R.string.startnewgame2);
        helpText.setText(text);

        rulesButton = findViewById(R.id.rulesbutton);
        rulesButton.setOnClickListener(this);

        roundbutton = (ImageButton) findViewById(R.id.roundbutton);
        roundbutton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.roundbutton:
                clicked.onButtonClicked(1);
                dismiss();
                break;
            case R.id.rulesbutton:
                // Nothing here restores the intro or the rules button, so the rules stay shown
                // until the dialog closes.
                helpText.setVisibility(View.GONE);
                rulesButton.setVisibility(View.GONE);

                TextView t_rules = findViewById(R.id.rulestext);
                switch (game) {
                    case 0:
                        t_rules.setText(activity.getResources().getString(R.string.showgame0help));
                        break;
                    case 1:
                        t_rules.setText(activity.getResources().getString(R.string.showgame1help));
                        break;
                    case 2:
                        t_rules.setText(activity.getResources().getString(R.string.showgame2help));
                        break;
                    default:
                        break;
                }

                LinearLayout l_rules = findViewById(R.id.ruleslayout);

                int counted_height;
                DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
                int max_height = dm.heightPixels;
                final float scale = dm.density;
                // Fallback in pixels when the theme has no actionBarSize: 48 dp, for example 144
                // px at density 3.
                int abheight = (int) (48 * scale); //default height for actionbar

                TypedValue tv = new TypedValue();
                // resolveAttribute returns false when the theme lacks the attribute, which keeps
                // the fallback.
                if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
                {
                    abheight = TypedValue.complexToDimensionPixelSize(tv.data,getContext().getResources().getDisplayMetrics());
                }
                // Same square test as onCreate, so the margin matches the layout that was chosen.
                int margin_dialog = (int) getContext().getResources().getDimension(dm.heightPixels == dm.widthPixels ? R.dimen.margin_dialog_square : R.dimen.margin_dialog);
                int buttonarea = (int) getContext().getResources().getDimension(R.dimen.screen310_buttonarea);
                int basemargin = (int) (96 * scale);

                // Example at density 3, 1920 px high, with a 168 px action bar, margin 48 and
                // button area 300: 1920 - (288 + 300 + 168 + 96) = 1068, which the cap below cuts
                // to 666.
                counted_height = max_height - (basemargin + buttonarea + abheight + 2 * margin_dialog);

                int max_rules_height = (int)(222 * scale);
                // Cap at 222 dp; the value is bounded only from above.
                if (counted_height > max_rules_height)
                    counted_height = max_rules_height;

                // The height goes on the existing layout params before the pane is made visible,
                // so the pane's first layout uses it.
                l_rules.getLayoutParams().height = counted_height;
                l_rules.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
