/*
 * Stand-in for SlideFragment of material-intro-screen (agency.tango.materialintroscreen), which no
 * registry here serves: one slide shown by MaterialIntroActivity. A subclass makes its own view;
 * these methods tell the activity the slide's colours and whether it may be left.
 */
package agency.tango.materialintroscreen;

import android.support.v4.app.Fragment;

public class SlideFragment extends Fragment {

    /** Colour resource id behind the slide. */
    public int backgroundColor() {
        return android.R.color.white;
    }

    /** Colour resource id of the activity's button under the slide. */
    public int buttonsColor() {
        return android.R.color.darker_gray;
    }

    public boolean canMoveFurther() {
        return true;
    }

    public String cantMoveFurtherErrorMessage() {
        return "Please complete this page first";
    }
}
