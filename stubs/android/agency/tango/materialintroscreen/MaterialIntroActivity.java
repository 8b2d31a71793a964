/*
 * Stand-in for MaterialIntroActivity of material-intro-screen (agency.tango.materialintroscreen),
 * which no registry here serves. It shows the added slides one after another in a plain container
 * above a button, "Next" or "Finish" on the last slide. A slide that can't be left yet shows its
 * error message instead; passing the last slide calls onFinish() and closes the activity.
 */
package agency.tango.materialintroscreen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MaterialIntroActivity extends AppCompatActivity {

    private static final String KEY_POSITION = "materialintro_position";
    private static final String KEY_CONTAINER_ID = "materialintro_container_id";

    private final List<SlideFragment> slides = new ArrayList<>();
    private int position;
    private FrameLayout container;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        // A slide the framework restores goes back into the container id it was shown in.
        container = new FrameLayout(this);
        container.setId(savedInstanceState != null
                ? savedInstanceState.getInt(KEY_CONTAINER_ID) : View.generateViewId());
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        nextButton = new Button(this);
        nextButton.setId(View.generateViewId());
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveFurther();
            }
        });
        root.addView(nextButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        if (savedInstanceState != null) position = savedInstanceState.getInt(KEY_POSITION);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_POSITION, position);
        outState.putInt(KEY_CONTAINER_ID, container.getId());
    }

    public void addSlide(SlideFragment slide) {
        slides.add(slide);
        if (slides.size() - 1 == position
                && getSupportFragmentManager().findFragmentById(container.getId()) == null) {
            getSupportFragmentManager().beginTransaction().replace(container.getId(), slide).commit();
        }
        if (position < slides.size()) decorate();
    }

    /** Called once the last slide is passed, just before the activity finishes. */
    public void onFinish() {
    }

    private void moveFurther() {
        Fragment shown = getSupportFragmentManager().findFragmentById(container.getId());
        if (shown instanceof SlideFragment && !((SlideFragment) shown).canMoveFurther()) {
            Toast.makeText(this, ((SlideFragment) shown).cantMoveFurtherErrorMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (position + 1 >= slides.size()) {
            onFinish();
            finish();
            return;
        }
        position++;
        getSupportFragmentManager().beginTransaction().replace(container.getId(), slides.get(position)).commit();
        decorate();
    }

    /** Colours of the current slide, and "Next" or "Finish" on the button. */
    private void decorate() {
        SlideFragment slide = slides.get(position);
        container.setBackgroundColor(ContextCompat.getColor(this, slide.backgroundColor()));
        nextButton.setBackgroundColor(ContextCompat.getColor(this, slide.buttonsColor()));
        nextButton.setText(position + 1 < slides.size() ? "Next" : "Finish");
    }
}
