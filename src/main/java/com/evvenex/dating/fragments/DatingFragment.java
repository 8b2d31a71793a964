/*
 * Shows a date invitation and its answer, with datingstate picking the screen. States 0 and 5 show
 * a small paper for sending an invite to the named contact. State 2 shows the contact's reply with
 * the answer pre-checked and read-only. State 3 lets the user pick yes, no or maybe. The send
 * button either reports at once or slides the paper or sheet out and reports through
 * datingFinished(state, answer) when the animation ends. A "square" argument selects the layout
 * and the sizing constants, and the sheet and date button are sized from the screen metrics.
 */
package com.evvenex.dating.fragments;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenex.dating.AppVar;
import com.evvenex.dating.CustomTitle;
import com.evvenex.dating.R;

public class DatingFragment extends Fragment implements View.OnClickListener
{
    OnEventListener eventListener;
    /**
     * contact_id is only carried through saved state; nothing else here reads it.
     */
    private String chatname, contact_id;
    private TextView bSend;
    private ImageButton bSend_round;
    private LinearLayout paper, sheet;
    private RadioButton yesButton, noButton, maybeButton;
    private Button dateButton;
    private RelativeLayout buttonArea;
    /**
     * True only in state 2, where the received answer is shown checked.
     */
    private boolean received;
    /**
     * datinganswer uses 1 for yes, 2 for no and 3 for maybe; answer is the same code as picked in
     * state 3, or 0 if nothing is checked.
     */
    public int datingstate, datinganswer, answer;
    AppVar appState;
    View rootView;
    boolean square;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle args = this.getArguments();
        // The arguments must exist even on recreation, because square is always read from them and
        // never saved.
        square = args.getBoolean("square");
        rootView = inflater.inflate(square ? R.layout.fragment_dating_square : R.layout.fragment_dating, container, false);
        try
        {
            eventListener = (OnEventListener) getActivity();
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(getActivity().toString() + " must implement onEventListener.datingFinished()");
        }
        appState = ((AppVar) getActivity().getApplicationContext());
        getActivity().setTitle(getResources().getString(R.string.screen265_name));

        if (savedInstanceState != null)
        {
            appState.set_org_screen(savedInstanceState.getInt("c_orgscreen"));
            chatname = savedInstanceState.getString("c_name");
            contact_id = savedInstanceState.getString("c_cid");
            datingstate = savedInstanceState.getInt("c_state");
            datinganswer = savedInstanceState.getInt("c_answer");
        }
        else
        {
            chatname = getArguments().getString("name");
            contact_id = getArguments().getString("cid");
            datingstate = getArguments().getInt("state");
            datinganswer = getArguments().getInt("answer");
        }
        // Set before setup_buttons, which uses it to decide whether to check the received answer.
        received = (datingstate == 2);
        setup_buttons();

        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int h = dm.heightPixels;
        float density = dm.density;
        // The sheet takes the screen height less 150dp (130dp when square), with width in a 24:37
        // (or 50:37) ratio. For example, a 1920px-high screen at density 3, not square, gives 1920
        // - 450 = 1470px high and 24*1470/37 = 953px wide.
        float available_height = h - (square ? 130 : 150) * density;
        sheet.getLayoutParams().height = (int) available_height;
        sheet.getLayoutParams().width = (int) ((square ? 50 : 24) * available_height / 37);
        // The date button is 130dp high and 2.5 times as wide. When that is wider than the screen,
        // width is clamped to the screen and height keeps the 5:2 ratio: at density 3 it starts at
        // 390 by 975px, and on a 720px-wide screen it becomes 720 by 288px.
        h = (int) (130 * density);
        int w = 5 * h / 2;
        if (w > dm.widthPixels)
        {
            w = dm.widthPixels;
            h = 2 * w / 5;
        }
        dateButton.getLayoutParams().height = h;
        dateButton.getLayoutParams().width = w;
        return rootView;
    }

    private void setup_buttons()
    {
        yesButton = rootView.findViewById(R.id.yes);
        noButton = rootView.findViewById(R.id.no);
        maybeButton = rootView.findViewById(R.id.maybe);
        paper = rootView.findViewById(R.id.paper);
        dateButton = rootView.findViewById(R.id.datebutton);
        buttonArea = rootView.findViewById(R.id.buttonArea);
        bSend_round = rootView.findViewById(R.id.sendButton);
        TextView explain = rootView.findViewById(R.id.explainText);
        bSend = rootView.findViewById(R.id.sendNote);
        sheet = rootView.findViewById(R.id.sheet);

        bSend.setOnClickListener(this);
        bSend_round.setOnClickListener(this);

        switch (datingstate)
        {
            case 0:
            case 5:
                // The contact's name is placed between two string resources, and a shorter first
                // part is used in the square layout.
                String text = getResources().getString(square ? R.string.sendthisinvite_short : R.string.sendthisinvite) + chatname + getResources().getString(R.string.sendthisinvite2);
                explain.setText(text);
                yesButton.setChecked(false);
                yesButton.setClickable(false);
                noButton.setClickable(false);
                maybeButton.setClickable(false);
                showPaper(false);
                break;
            case 2:
                // Passing false for send slides the sheet in from the left without reporting
                // anything when the animation ends.
                animate_sheet(false, sheet, false);
                text = chatname + getResources().getString(R.string.contactreplied);
                explain.setText(text);
                yesButton.setClickable(false);
                noButton.setClickable(false);
                maybeButton.setClickable(false);
                bSend.setText(getResources().getString(R.string.done));
                showPaper(true);
                break;
            case 3:
                animate_sheet(false, sheet, false);
                explain.setText(getResources().getString(R.string.selectdateanswer));
                yesButton.setClickable(true);
                noButton.setClickable(true);
                maybeButton.setClickable(true);
                showPaper(true);
                break;
            // Other states keep the layout's own visibility; pressing send then reports (0, 0) at
            // once.
            default:
                yesButton.setChecked(false);
                break;
        }
        if (received)
        {
            switch (datinganswer)
            {
                case 1:
                    yesButton.setChecked(true);
                    break;
                case 2:
                    noButton.setChecked(true);
                    break;
                case 3:
                    maybeButton.setChecked(true);
                    break;
            }
        }
    }

    /**
     * Switches between two exclusive groups: the large sheet with its send text, or the small
     * paper with the button area.
     */
    private void showPaper(boolean big)
    {
        if (big)
        {
            bSend.setVisibility(View.VISIBLE);
            sheet.setVisibility(View.VISIBLE);
            buttonArea.setVisibility(View.GONE);
            paper.setVisibility(View.GONE);
        }
        else
        {
            bSend.setVisibility(View.GONE);
            sheet.setVisibility(View.GONE);
            buttonArea.setVisibility(View.VISIBLE);
            paper.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.sendNote:
            case R.id.sendButton:
                // No more clicks on button
                bSend.setClickable(false);
                bSend_round.setClickable(false);
                switch (datingstate)
                {
                    case 0:
                    case 5:
                        animate_sheet(true, paper, true);
                        break;
                    case 2:
                        eventListener.datingFinished(2, 0);
                        break;
                    case 3:
                        // If several buttons report checked, the later test wins, so maybe beats
                        // no and no beats yes; none checked gives 0.
                        answer = 0;
                        if (yesButton.isChecked()) answer = 1;
                        if (noButton.isChecked()) answer = 2;
                        if (maybeButton.isChecked()) answer = 3;
                        // The answer is reported only when the slide-out ends, through the
                        // listener in animate_sheet.
                        animate_sheet(true, sheet, true);
                        break;
                    default:
                        eventListener.datingFinished(0, 0);
                        break;
                }
                break;
            case R.id.helpicon:
                ((CustomTitle) getActivity()).show_help((getResources().getString(R.string.s265_help)), 8);
                break;
        }
    }

    private void animate_sheet(final boolean out, final LinearLayout layout, final boolean send)
    {
        // Sliding out uses slide_out_right and sliding in uses slide_in_left, with the duration
        // forced to one second.
        Animation animSlide = AnimationUtils.loadAnimation(getActivity(), out ? android.R.anim.slide_out_right : android.R.anim.slide_in_left);
        animSlide.setDuration(1000);
        layout.startAnimation(animSlide);
        animSlide.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // A view animation does not move the view itself, so after sliding out it is made
                // invisible to keep it from reappearing in place.
                layout.setVisibility(out ? View.INVISIBLE : View.VISIBLE);
                if (send)
                    switch (datingstate)
                    {
                        case 0:
                        case 5:
                            eventListener.datingFinished(0, 0);
                            break;
                        case 3:
                            eventListener.datingFinished(3, answer);
                            break;
                    }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState)
    {
        // appState is set in onCreateView, so the check covers state being saved before a view was
        // created.
        if (appState != null) savedInstanceState.putInt("c_orgscreen", appState.get_org_screen());
        savedInstanceState.putString("c_name", chatname);
        savedInstanceState.putString("c_cid", contact_id);
        savedInstanceState.putInt("c_state", datingstate);
        savedInstanceState.putInt("c_answer", datinganswer);
        super.onSaveInstanceState(savedInstanceState);
    }

    public interface OnEventListener
    {
        void datingFinished(int state, int answer);
    }
}
