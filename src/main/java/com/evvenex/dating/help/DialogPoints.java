/*
 * Shows a centered, untitled dialog whose message depends on a status code read once in onCreate.
 * Statuses 3 and 4 build a text from the days count, 5 to 7 use fixed strings, and 4, 5 and 6 also
 * reveal a line with the points value.
 */
package com.evvenex.dating.help;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evvenex.dating.R;

public class DialogPoints extends Dialog {

    public Activity activity;
    /**
     * days is appended as a plain integer for statuses 3 and 4, and points is shown only for
     * statuses 4 to 6.
     */
    private int points, days, status;

    public DialogPoints(Activity activity, int points, int days, int status) {
        super(activity);
        this.activity = activity;
        this.points = points;
        this.days = days;
        this.status = status;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_points);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        String
                line = "";
        boolean show_score = false;
        // Any status outside 3 to 7 leaves line empty, so the days text is blanked and the score
        // line is left as the layout defines it.
        switch (status) {
            case 3:
                // For status 3, a negative days value selects the start-soon text with no number;
                // otherwise days is appended, so days 2 gives the start text followed by 2.
                line = days < 0 ? activity.getResources().getString(R.string.score_startsoon)
                        : activity.getResources().getString(R.string.score_start) + Integer.toString(days);
                break;
            case 4:
                line = activity.getResources().getString(R.string.score_remain) + Integer.toString(days);
                show_score = true;
                break;
            case 5:
            case 6:
                line = activity.getResources().getString(R.string.score_youredone);
                show_score = true;
                break;
            case 7:
                line = activity.getResources().getString(R.string.score_ended);
                break;
        }
        // Only the status-4 branch and the status-5/6 branch set show_score, so the points line
        // appears only for those statuses.
        if (show_score) {
            findViewById(R.id.pointsline).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.pointstext)).setText(activity.getResources().getString(R.string.yourscore) + Integer.toString(points));
        }
        ((TextView) findViewById(R.id.daysremaining)).setText(line);
    }
}
