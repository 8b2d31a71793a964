/*
 * Help menu screen with four buttons sharing one click listener. Three buttons add a
 * HelpActivityFragment to the panel container with a layout id in its arguments, tagged "HELP" and
 * put on the back stack, so Back removes it. The Get Started button opens GetStartedActivity
 * instead. The toolbar's Up button goes back out of an open help page before it closes the
 * activity.
 */
package com.evvenex.dating;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvenex.dating.fragments.HelpActivityFragment;
import com.evvenex.dating.help.MyBus;

/**
 * Activity to show the App help options
 */

public class HelpActivity extends AppCompatActivity {

    @BindView(R.id.tool_bar)
    Toolbar toolbar;
    @BindView(R.id.btnHelpWelcome)
    LinearLayout btnHelpWelcome;
    @BindView(R.id.btnHelpGetStarted)
    LinearLayout btnHelpGetStarted;
    @BindView(R.id.btnHelpTruthOrDare)
    LinearLayout btnHelpTruthOrDare;
    @BindView(R.id.btnHelpToS)
    LinearLayout btnHelpToS;

    private View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Cleared only by the Get Started case, which starts an activity and has no fragment
            // to add.
            boolean isFragment = true;
            Bundle bundle = new Bundle();
            Fragment helpFragment = new HelpActivityFragment();

            switch (view.getId()) {
                case R.id.btnHelpWelcome:
                    bundle.putInt("layout", R.layout.help_layout_welcome);
                    break;
                case R.id.btnHelpGetStarted:
                    Intent intent = new Intent(HelpActivity.this, GetStartedActivity.class);
                    startActivity(intent);
                    isFragment = false;
                    break;
                case R.id.btnHelpTruthOrDare:
                    bundle.putInt("layout", R.layout.help_layout_truth_or_dare);
                    break;
                case R.id.btnHelpToS:
                    bundle.putInt("layout", R.layout.help_layout_tos);
                    break;
            }

            if (isFragment) {
                helpFragment.setArguments(bundle);
                // add rather than replace keeps the button list underneath, and addToBackStack
                // makes Back pop this page instead of closing the activity. Each tap adds another
                // fragment, so several pages can stack.
                getFragmentManager().beginTransaction().add(R.id.panel, helpFragment, "HELP").addToBackStack(null).commit();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind must come after setContentView because it looks the annotated views up
        // in the inflated layout.
        setContentView(R.layout.activity_help);

        // BindView:
        ButterKnife.bind(this);

        // Setup toolbar:
        setSupportActionBar(toolbar);
        // Safe to dereference because setSupportActionBar has just installed the toolbar as the
        // action bar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Help option buttons:
        btnHelpWelcome.setOnClickListener(helpClickListener);
        btnHelpGetStarted.setOnClickListener(helpClickListener);
        btnHelpTruthOrDare.setOnClickListener(helpClickListener);
        btnHelpToS.setOnClickListener(helpClickListener);
    }


    @Override
    public void onResume() {
        super.onResume();
        MyBus.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MyBus.getInstance().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch(item.getItemId())
        {
            case android.R.id.home:
                // If a help page is showing, Up acts like Back and pops it; otherwise it finishes
                // the activity and returns to the previous screen.
                Fragment helpFragment = getFragmentManager().findFragmentByTag("HELP");

                if (helpFragment != null && helpFragment.isVisible()) {
                    this.onBackPressed();
                } else {
                    finish();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
