/*
 * Lists strings in a full-screen dialog and reports the tapped one with its index through
 * ListClick. While the list is scrolled, a letter view shows the first capital letter of the top
 * visible item and is hidden again by a delayed Runnable posted on the dialog's Handler. When the
 * tapped item equals trigger, ignoring case, an input dialog opens first and the text typed there
 * is reported instead of the item.
 */
package com.evvenex.dating.help;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenex.dating.R;

// dialog to select one item from a list.Optional if
// one item from the list is clicked an editfield will
// allow for the user to enter additional text.
public class DialogList extends Dialog implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

    public Activity activity;
    public Dialog dialog;
    /**
     * Backs the list and is indexed directly by onScroll and onItemClick, so it must not be null.
     */
    public String[] items;
    public ListClick clicked;
    public Button btnExit;
    public String text;
    public String title;
    public String hint;
    /**
     * Item text that opens the input dialog; title, text, hint and type are only passed on to that
     * dialog.
     */
    public String trigger;
    public int type;
    /**
     * Shared Runnable, so removeCallbacks can cancel a pending hide before a new one is posted.
     */
    private RemoveWindow mRemoveWindow = new RemoveWindow();
    private Handler mHandler = new Handler();
    private TextView mDialogText;
    /**
     * Whether the letter view may be shown; it turns on when the top letter changes and off when
     * removeWindow runs.
     */
    private boolean mShowing;
    /**
     * Stays false until the posted Runnable runs, so scroll calls made while the list is first
     * laid out leave the letter hidden.
     */
    private boolean mReady;
    /**
     * Starts at 0, which matches no item's first character, so the first scroll after setup counts
     * as a letter change.
     */
    private char mPrevLetter = 0;

    public DialogList(Activity activity, String[] items, String title, String text,
                      String hint, String trigger, int type, ListClick clicked) {
        super(activity);
        this.activity = activity;
        this.items = items;
        this.clicked = clicked;
        this.title = title;
        this.text = text;
        this.hint = hint;
        this.trigger = trigger;
        this.type = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.countrylist);
        getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ListView listView = findViewById(R.id.selectView);
        TextView btnExit = findViewById(R.id.btnExit);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
                R.layout.list_position, items);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        mDialogText = findViewById(R.id.letter);
        mDialogText.setVisibility(View.GONE);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = true;

            }
        });
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Only applies when not every item fits on screen; otherwise any pending hide is cancelled
        // and the letter view is left as it is.
        if (visibleItemCount < items.length) {
            if (mReady) {
                char firstLetter = ' ';
                String dialogtext = "";
                String text = items[firstVisibleItem];
                if (!text.isEmpty()) {
                    firstLetter = text.charAt(0);
                    // Only A to Z are shown, so an item starting with a digit or a lowercase
                    // letter gives an empty string and hides the view.
                    if (firstLetter >= 'A' && firstLetter <= 'Z') {
                        dialogtext = Character.valueOf(firstLetter).toString();
                    }
                }
                if (!mShowing && firstLetter != mPrevLetter) {
                    mShowing = true;
                }
                if (mShowing && !dialogtext.isEmpty()) {
                    mDialogText.setVisibility(View.VISIBLE);
                } else {
                    mDialogText.setVisibility(View.GONE);
                }
                mDialogText.setText(dialogtext);
                // Each scroll call pushes the hide back, so the letter goes away 3000 ms after the
                // last scroll.
                mHandler.removeCallbacks(mRemoveWindow);
                mHandler.postDelayed(mRemoveWindow, 3000);
                mPrevLetter = firstLetter;
            }
        } else {
            mHandler.removeCallbacks(mRemoveWindow);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            final long id) {
        // With an ArrayAdapter the row id equals the position, so it can index items.
        final int item_id = (int) id;
        // For example, with trigger Other, tapping other opens the input dialog, while any other
        // row is reported at once with its own text.
        if (items[item_id].equalsIgnoreCase(trigger)) {
            final DialogEditLine dialogEditLine = new DialogEditLine(activity, title, text,
                    "", hint, type);
            dialogEditLine.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Read in the dismiss listener, after the input dialog closes but while its
                    // views are still held, so the typed text is reported with the index of the
                    // trigger row.
                    EditText input = dialogEditLine.findViewById(R.id.edittext);
                    clicked.onButtonClicked(input.getText().toString(), item_id);
                    DialogList.this.dismiss();
                }
            });
            dialogEditLine.show();
        } else {
            clicked.onButtonClicked(items[item_id], item_id);
            this.dismiss();
        }
    }

    /**
     * Runs on the Handler after the delay; once hidden, the letter stays hidden until the top
     * letter changes again.
     */
    public void removeWindow() {
        if (mShowing) {
            mShowing = false;
            mDialogText.setVisibility(View.GONE);
        }
    }

    public interface ListClick {
        void onButtonClicked(String item, int position);
    }

    private final class RemoveWindow implements Runnable {
        public void run() {
            removeWindow();
        }
    }
}
