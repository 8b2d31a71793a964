/*
 * Shows one help panel whose layout, icon, title, text, animations and display time all come from
 * the fragment arguments. onCreateView inflates and fills the panel, then start_wizard plays the
 * entry animation. When that ends, next_animation is posted after the given duration, plays the
 * exit animation, hides the panel and calls finishHelp on the hosting activity. onPause removes
 * pending runs and cancels and detaches both animations.
 */
package com.evvenex.dating.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenex.dating.R;

public class HelpFragment extends Fragment {

    /**
     * The hosting activity, set in onCreateView; finishHelp is its only method called here.
     */
    OnEventListener eventListener;
    /**
     * The Handler is created on the thread that constructs the fragment, and next_animation runs
     * there.
     */
    private Handler handler = new Handler();
    private Runnable next_animation = new Runnable() {
        public void run() {
            // Drops any other pending posting of this runnable, so the exit animation is started
            // once.
            handler.removeCallbacks(next_animation);

            outAnimation = AnimationUtils.loadAnimation(
                    getActivity(), getArguments().getInt("anim_out"));
            wizardHelp.startAnimation(outAnimation);

            outAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    // Hiding the panel keeps it from showing again once the exit animation's
                    // transform ends.
                    wizardHelp.setVisibility(View.GONE);
                    eventListener.finishHelp();
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    };
    private LinearLayout wizardHelp;
    private Animation inAnimation;
    private Animation outAnimation;

    public HelpFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout id itself is an argument, and that layout must contain the wizardicon,
        // wizardhelp, helptitle and helptext views.
        View rootView = inflater.inflate(
                getArguments().getInt("layout"), container, false);

        try {
            //Upon creation, we inflate our listener as being the calling activity
            eventListener = (OnEventListener) getActivity();
        }
        //If the calling activity doesn't implement our methods, we throw an error
        catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement onEventListener");
        }

        ((ImageView) rootView.findViewById(R.id.wizardicon)).setImageResource(
                getArguments().getInt("icon"));

        wizardHelp = rootView.findViewById(R.id.wizardhelp);

        ((TextView) rootView.findViewById(R.id.helptitle)).setText(
                getArguments().getString("title"));

        TextView helpText = rootView.findViewById(R.id.helptext);
        String text = getArguments().getString("text");
        // A null or empty text leaves the layout's own text in place.
        if (text != null && !text.isEmpty())
            helpText.setText(text);

        // Starts only after wizardHelp is assigned, because start_wizard animates it.
        start_wizard();

        return rootView;
    }

    private void start_wizard() {

        inAnimation = AnimationUtils.loadAnimation(
                getActivity(), getArguments().getInt("anim_in"));
        wizardHelp.startAnimation(inAnimation);

        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // getLong returns 0 when duration is absent, so in that case the exit animation is
                // posted with no wait.
                long duration = getArguments().getLong("duration");

                handler.postAtTime(next_animation, System.currentTimeMillis() +
                        duration);
                handler.postDelayed(next_animation, duration);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removing the callback keeps the exit animation and finishHelp from being triggered while
        // the fragment is paused.
        handler.removeCallbacks(next_animation);

        if (inAnimation != null) {
            inAnimation.cancel();
            // After the listeners are cleared, the end callbacks of these animations no longer
            // reach this fragment.
            inAnimation.setAnimationListener(null);
        }

        if (outAnimation != null) {
            outAnimation.cancel();
            outAnimation.setAnimationListener(null);
        }
    }

    /**
     * This interface is implemented by the activity in which we are displaying the app.
     * This will forward events to the activity for further propagation if needed
     */
    public interface OnEventListener {
        /**
         * Called once the exit animation has finished and the panel has been hidden.
         */
        void finishHelp();
    }
}
