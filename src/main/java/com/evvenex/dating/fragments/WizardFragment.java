/*
 * Runs a timed intro sequence, then tells the hosting activity through
 * OnEventListener.finishWizard. onCreateView builds the frame animation, binds the two image views
 * and calls start_wizard, which slides fixedView in. When that slide ends, animView takes over,
 * the frame animation starts, and slide_out is posted 1800 ms later to run the exit slide. The
 * handler field doubles as a paused flag: onPause stops the frame animation, drops the pending
 * slide_out and nulls the handler. onResume recreates the handler and, if animView is showing,
 * restarts both the animation and the timer.
 */
package com.evvenex.dating.fragments;

import android.app.Fragment;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.evvenex.dating.R;

/**
 * Intro animation: the fixed image slides in, an 18-frame one-shot animation plays, then the last
 * frame slides out and finishWizard is not called until that slide ends.
 */
public class WizardFragment extends Fragment {
    /**
     * Taken from the hosting activity in onCreateView; only finishWizard is ever called on it.
     */
    OnEventListener eventListener;
    private ImageView animView, fixedView;
    AnimationDrawable anim;
    /**
     * Null from onPause until the next onResume. start_wizard and onResume test it to decide
     * whether the timed exit may be scheduled.
     */
    private Handler handler = new Handler();

    /**
     * Posted 1800 ms after the frame animation starts; it hands the last frame to fixedView and
     * slides that view out.
     */
    private Runnable slide_out = new Runnable()
    {
        @Override
        public void run()
        {
            // remove callbacks
            handler.removeCallbacks(slide_out);

            // start animation out
            //
            fixedView.setVisibility(View.VISIBLE);
            // The animation's last frame, so the exit starts from the image the one-shot animation
            // stopped on.
            fixedView.setImageResource(R.drawable.g_anim_18);
            // Uses getActivity, so the fragment must still be attached when this runnable runs.
            final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.wizard_out);
            WizardFragment.this.fixedView.startAnimation(animation);

            animation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationRepeat(final Animation animation)
                {
                }

                @Override
                public void onAnimationStart(final Animation animation)
                {
                    // animView is hidden once the exit slide begins, since fixedView now shows the
                    // same frame.
                    animView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(final Animation animation)
                {
                    fixedView.setVisibility(View.GONE);
                    animView.setVisibility(View.GONE);
                    // The host is told only after the exit slide has ended and both views are
                    // hidden.
                    eventListener.finishWizard();
                }
            });
        }
    };

    public interface OnEventListener{
        void finishWizard();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView( final LayoutInflater i_inflater,
                              final ViewGroup container,
                              final Bundle savedInstanceState)
    {
        // Inflate the wizard layout
        View rootView = i_inflater.inflate(R.layout.wizard, container, false);

        try {
            // A host that does not implement the interface fails here, when the view is created.
            eventListener = (OnEventListener) getActivity();
        } catch (final ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement onEventListener");
        }

        // 18 frames at 100 ms each last 1800 ms, the same delay used for slide_out, so the exit
        // begins as the last frame ends.
        anim = new AnimationDrawable();
        anim.addFrame(ContextCompat.getDrawable(getActivity(), R.drawable.g_anim_01), 100);
        anim.addFrame(ContextCompat.getDrawable(getActivity(), R.drawable.g_anim_02), 100);
        anim.addFrame(ContextCompat.getDrawable(getActivity(), R.drawable.g_anim_03), 100);
        anim.addFrame(ContextCompat.getDrawable(getActivity(), R.drawable.g_anim_04), 100);
        anim.addFrame(ContextCompat.getDrawable(getActivity(), R.drawable.g_anim_05), 100);
        anim.addFrame(ContextCompat.getDrawable(getActivity(), R.drawable.g_anim_06), 100);
        anim.addFrame(ContextCompat.getDrawable(getActivity(), R.drawable.g_anim_07), 100);
        anim.addFrame(ContextCompat.getDrawable(getActivity(), R.drawable.g_anim_08), 100);
        anim.addFrame(ContextCompat.getDrawable(getActivity(), R.drawable.g_anim_09), 100);
        anim.addFrame(ContextCompat.getDrawable(getActivity(), R.drawable.g_anim_10), 100);
        anim.addFrame(ContextCompat.getDrawable(getActivity(), R.drawable.g_anim_11), 100);
        anim.addFrame(ContextCompat.getDrawable(getActivity(), R.drawable.g_anim_12), 100);
        anim.addFrame(ContextCompat.getDrawable(getActivity(), R.drawable.g_anim_13), 100);
        anim.addFrame(ContextCompat.getDrawable(getActivity(), R.drawable.g_anim_14), 100);
        anim.addFrame(ContextCompat.getDrawable(getActivity(), R.drawable.g_anim_15), 100);
        anim.addFrame(ContextCompat.getDrawable(getActivity(), R.drawable.g_anim_16), 100);
        anim.addFrame(ContextCompat.getDrawable(getActivity(), R.drawable.g_anim_17), 100);
        anim.addFrame(ContextCompat.getDrawable(getActivity(), R.drawable.g_anim_18), 100);
        // One-shot makes the animation stop on frame 18 instead of looping back to frame 1.
        anim.setOneShot(true);

        animView = rootView.findViewById(R.id.animatedImage);
        // The frames are drawn as the view's background, so animView displays whichever frame anim
        // is on.
        animView.setBackground(anim);

        fixedView = rootView.findViewById(R.id.fixedImage);

        // start wizard
        start_wizard();

        return rootView;
    }

    private void start_wizard() {
        // Kept hidden so only the sliding still image is visible during the entry slide.
        animView.setVisibility(View.GONE);

        final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.wizard_in);
        fixedView.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationRepeat(final Animation animation)
            {
            }

            @Override
            public void onAnimationStart(final Animation animation)
            {
                fixedView.setVisibility(View.VISIBLE);
                // Showing frame 1 while sliding in lets the frame animation, which starts at frame
                // 1, take over without a visible jump.
                fixedView.setImageResource(R.drawable.g_anim_01);
            }

            @Override public void onAnimationEnd(final Animation animation)
            {
                fixedView.setVisibility(View.INVISIBLE);
                animView.setVisibility(View.VISIBLE);

                // A null handler means the fragment is paused, so neither the timer nor the frame
                // animation starts; onResume starts them.
                if (handler != null)
                {
                    handler.postDelayed(slide_out, 1800);
                    anim.start();
                }
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // start wizard again where a pause stopped it: the frame animation and the timed exit
        if (handler == null)
        {
            handler = new Handler();
            // A visible animView means the entry slide has finished, so the animation restarts
            // from its first frame with a fresh 1800 ms exit timer, keeping the two in step.
            // Otherwise the entry slide's end starts them.
            if (animView.getVisibility() == View.VISIBLE)
            {
                handler.postDelayed(slide_out, 1800);
                anim.start();
            }
        }
    }

    @Override
    public void onPause()
    {
        // stop wizard
        if (handler !=  null) handler.removeCallbacks(slide_out);
        // onResume makes a new handler and starts the frame animation and timed exit again.
        handler = null;
        // Stopping here keeps the frames from running on while no exit is scheduled; onResume
        // restarts them from the first frame.
        if (anim !=  null && anim.isRunning())  anim.stop();

        super.onPause();
    }
}
