/*
 * Takes a photo with the device camera, shows it for review, and writes it as a JPEG into a
 * per-user folder before opening the challenge send screen. onCreate derives two mode flags from
 * the app-wide origin screen and builds the target path, and onResume then chooses between
 * recording and review mode. The record button hands a PhotoHandler to the Preview, whose
 * onPictureSaved callback decodes the file into bm and switches to review. In review, the ok
 * button writes bm back over the file and navigates. The shared flag preview decides what each of
 * the two buttons means at any moment.
 */
package com.evvenex.dating.challenge;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvenex.dating.AppVar;
import com.evvenex.dating.CustomTitle;
import com.evvenex.dating.MainMenuActivity;
import com.evvenex.dating.R;
import com.evvenex.dating.fragments.CommentFragment;
import com.evvenex.dating.help.DialogCustom;
import com.evvenex.dating.help.DialogManage;
import com.evvenex.dating.help.Helpers;
import com.evvenex.dating.pictures.OnPictureSavedListener;
import com.evvenex.dating.pictures.PhotoHandler;
import com.evvenex.dating.pictures.PhotoHelper;
import com.evvenex.dating.pictures.Preview;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class makes a picture for the currently active selfie challenge partner
 *
 */
public class Screen335_Pic extends CustomTitle implements View.OnClickListener,
        OnPictureSavedListener, Preview.Callback, CommentFragment.OnEventListener
{
    /**
     * True only when the origin screen is 310; edit_chpic is true only for 375. When both are
     * false, jump_to_next_screen does nothing and the screen stays open.
     */
    private boolean challenge_picture;
    private boolean edit_chpic;
    private Preview cameraView;
    private ImageButton recordButton;
    private ImageView pictureView, buttonBackground;
    private RelativeLayout frame;
    private Button okButton;
    /**
     * Decoded picture set by review_picture; it is what the ok button writes out, and onDestroy
     * recycles it.
     */
    private Bitmap bm = null;
    /**
     * Set by onPictureSaved and cleared on a retake; in review mode it decides whether the ok
     * button writes bm before moving on.
     */
    private boolean save_picture = false;
    /**
     * True in recording mode, where the record button shoots and the ok button switches lenses;
     * false in review mode, where the record button retakes and the ok button saves.
     */
    private boolean preview = true;
    /**
     * Passed to PhotoHandler and startCamera, and used by review_picture to decide on rotation;
     * set_image_for_recording resets it from the camera count.
     */
    private boolean useFrontCam = true;
    private String selfie;
    SharedPreferences prefs;
    AppVar appState;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s335_chalpic);
        prefs = getSharedPreferences("AppPref", Context.MODE_PRIVATE);
        appState = ((AppVar) getApplicationContext());
        // Restores the values written by onSaveInstanceState, so the mode flags below come from
        // the same origin screen as before the activity was recreated.
        if (savedInstanceState != null)
        {
            appState.set_org_screen(savedInstanceState.getInt("c_orgscreen"));
            appState.set_pict(savedInstanceState.getBoolean("c_pict"));
        }
        // Example: org_screen 310 gives challenge_picture true and edit_chpic false; any value
        // other than 310 or 375 leaves both false.
        int org_screen = appState.get_org_screen();
        challenge_picture = org_screen == 310;
        edit_chpic = org_screen == 375;

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Set up the picture path
        String path = Helpers.fileDir(getApplicationContext());
        selfie = path + "/mypicture.jpg";
        String dir = path + "/" + prefs.getString("id", "self");
        // Final target is <files dir>/<stored id, or "self">/<contact id>p.jpg; with id "42" and
        // contact "7" this ends in /42/7p.jpg.
        selfie = dir + "/" + appState.get_contactid() + "p.jpg";
        File folder = new File(dir);
        // mkdir creates only the last level, so the files directory must already exist. When this
        // branch runs, setup_buttons is skipped and the view fields stay null.
        if (!folder.isDirectory() && !folder.mkdir())
        {
            // The directory could not be created,
            // inform the user and leave this screen.
            String helptitle = getResources().getString(R.string.error);
            String helptext = getResources().getString(R.string.picture_error);
            String righttext = getResources().getString(R.string.exit);
            DialogManage dialog = new DialogManage(this, helptitle, helptext, "",
                    righttext, false, new DialogManage.ManageClick()
            {
                @Override
                public void onButtonClicked(int value)
                {
                    // Go to Screen305 after pressing the exit button
                    appState.set_org_screen(335);
                    startActivity(new Intent(Screen335_Pic.this, Screen305.class));
                }
            });
            dialog.show();
        }
        else
        {
            // Binds the view fields; onResume tests recordButton to learn whether this step ran.
            setup_buttons();
        }
    }

    private void setup_buttons()
    {
        // Get the buttons and set the listeners
        cameraView = findViewById(R.id.cameraview);
        pictureView = findViewById(R.id.preview_image);
        frame = findViewById(R.id.frame);
        okButton = findViewById(R.id.okButton);
        okButton.setOnClickListener(this);
        buttonBackground = findViewById(R.id.backgroundbutton);
        recordButton = findViewById(R.id.recordButton);
        recordButton.setOnClickListener(this);
        // Lets the Preview report an unusable camera through cameraNotAvailable.
        cameraView.setCallback(this);
    }

    @Override
    public void onClick(View v)
    {
        // The record and ok cases branch on preview, so the same button does different things in
        // recording and review mode.
        switch (v.getId())
        {
            case R.id.helpicon:
                String help = (challenge_picture || edit_chpic) ? getString(R.string.challengepicture_help) :
                                                                  getString(R.string.registerpic_help);
                show_help(help, 0);
                break;
            case R.id.recordButton:
                if (preview)
                {   /*
                     * Begin with a new image file, so it won't overwrite the old if not saved.
                     * Use a new PhotoHandler to save the image
                     */
                    File picturefile = create_new_file();
                    // Null means an older file at selfie could not be deleted, so the capture is
                    // not started.
                    if (picturefile != null)
                    {
                        try
                        {
                            PhotoHandler photoHandler = new PhotoHandler(
                                    getApplicationContext(), this, 0,
                                    picturefile, useFrontCam);
                            // The saved picture comes back through onPictureSaved, which switches
                            // to review. Until then set_image_for_transition hides the record and
                            // ok buttons and shows the progress bar.
                            cameraView.takePicture(photoHandler);
                            set_image_for_transition();
                        }
                        catch (Exception e)
                        {
                            Helpers.info_window(this,
                                    getResources().getString(R.string.error),
                                    getResources().getString(R.string.camera_error));
                        }
                        // Make the frame as large as the picture view
                        RelativeLayout.LayoutParams frame_params = new RelativeLayout.LayoutParams(
                                pictureView.getWidth(), pictureView.getHeight());
                        frame.setLayoutParams(new RelativeLayout.LayoutParams(
                                pictureView.getWidth(), pictureView.getHeight()));

                        frame_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        frame.setLayoutParams(frame_params);
                    }
                    else
                    {
                        Helpers.info_window(this, getResources().getString(R.string.error),
                                getResources().getString(R.string.save_error));
                    }
                }
                else
                {
                    // reset the camera view
                    save_picture = false;
                    // Retake: set_image_for_recording sets preview back to true and picks the lens
                    // again from the camera count.
                    useFrontCam = true;
                    set_image_for_recording();
                }
                break;
            case R.id.okButton:
                if (preview) // turn camera
                {
                    // Restart the camera
                    useFrontCam = !useFrontCam;
                    // Flips the lens and restarts the preview. This button is visible in recording
                    // mode only on devices with more than one camera.
                    cameraView.startCamera(useFrontCam);
                }
                else
                {
                    if (save_picture)
                    {
                        // With no stored id, the picture is not written; an error dialog shows and
                        // the screen moves on once it is dismissed.
                        String my_id = prefs.getString("id", "");
                        if (my_id.isEmpty())
                        {
                            DialogCustom info = new DialogCustom(this,
                                    getString(R.string.error),
                                    getString(R.string.server_error), null);
                            info.show();
                            info.setOnDismissListener(new DialogInterface.OnDismissListener()
                            {
                                @Override
                                public void onDismiss(DialogInterface dialog)
                                {
                                    jump_to_next_screen();
                                }
                            });
                        }
                        else
                        {
                            // When decoding failed, bm is null, so nothing is written but the
                            // screen still moves on.
                            if (bm != null)
                            {
                                try (FileOutputStream fos = new FileOutputStream(new File(selfie)))
                                {
                                    // This writes the bitmap held in bm at JPEG quality 60,
                                    // including any 180 degree rotation applied in review_picture.
                                    // A failed write is told and the screen stays.
                                    if (!bm.compress(Bitmap.CompressFormat.JPEG, 60, fos))
                                        throw new IOException("picture not written");
                                    fos.flush();
                                }
                                catch (Exception e)
                                {
                                    Helpers.info_window(this, getResources().getString(R.string.error),
                                            getResources().getString(R.string.save_error));
                                    // Leaves the switch, so jump_to_next_screen is skipped and the
                                    // user stays in review mode and can try again.
                                    break;
                                }
                            }
                            jump_to_next_screen();
                        }
                    }
                    else
                    {
                        // No picture was saved
                        // Proceed to next screen
                        jump_to_next_screen();
                    }
                }
                break;
            case R.id.optionicon:
                show_options();
                break;
            case R.id.p2dicon:
                appState.set_org_screen(335);
                startActivity(new Intent(this, MainMenuActivity.class));
                finish();
                break;
        }
    }

    /**
     * Acts only in the two challenge modes; both open WeeklyChallengeSendActivity with origin 335,
     * and a new challenge also clears the stored note first.
     */
    private void jump_to_next_screen()
    {
        if (challenge_picture)
        {
            Bundle args = new Bundle();
            args.putInt("c_text", R.string.challenge);
            args.putInt("c_editmode", R.string.writesomething);
            appState.set_note("");
            appState.set_org_screen(335);
            startActivity(new Intent(this, WeeklyChallengeSendActivity.class));
        }
        else if (edit_chpic)
        {
            appState.set_org_screen(335);
            startActivity(new Intent(this, WeeklyChallengeSendActivity.class));
        }
    }

    /**
     * The comment fragment has been closed.
     * Move to the next screen after that.
     */
    @Override
    public void finishComment()
    {
        // Removes the fragment tagged COMMENT and pops the back stack before opening the send
        // screen with origin 335.
        getFragmentManager().beginTransaction().remove(
                getFragmentManager().findFragmentByTag("COMMENT")).commit();
        getFragmentManager().popBackStack();
        appState.set_org_screen(335);
        startActivity(new Intent(this, WeeklyChallengeSendActivity.class));
    }

    // Load the stored picture into the picture view
    private boolean review_picture(boolean rotate_bitmap)
    {
        boolean bitmap_set = true;
        // decodeFile gives null when the file is missing or unreadable; the placeholder avatar is
        // then shown and false is returned, which makes onResume fall back to recording.
        bm = BitmapFactory.decodeFile(selfie);
        if (bm != null)
        {   // Rotate by 180 degrees on single-camera devices using the back camera
            // Example: on a single-camera device set_image_for_recording leaves useFrontCam false,
            // so a fresh capture is turned 180 degrees. onResume passes false because the written
            // file already holds the rotated bitmap.
            if (rotate_bitmap && Camera.getNumberOfCameras() == 1 && !useFrontCam)
            {
                bm = PhotoHelper.rotateBitmap(bm, 180, false);
            }
            pictureView.setImageBitmap(bm);
        }
        else
        {
            pictureView.setImageResource(R.drawable.avatar_m);
            bitmap_set = false;
        }
        return bitmap_set;
    }

    @Override
    public void onPictureSaved(String imagePath)
    {   /*
         * Called after the picture has been saved.
         */
        save_picture = true;
        // Switches the buttons to review mode before the picture is loaded into the view.
        set_image_for_review();
        // When we have a file path, we can view the picture
        review_picture(true);
    }

    @Override
    public void cameraNotAvailable()
    {   // The camera could not be used
        // Called by the Preview when the camera cannot be used; dismissing the dialog leads to
        // Screen305 with origin 335.
        DialogCustom dialog = new DialogCustom(this,
                getResources().getString(R.string.error),
                getResources().getString(R.string.camera_error), null);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {   // Go to Screen305 after closing this warning
                appState.set_org_screen(335);
                startActivity(new Intent(Screen335_Pic.this, Screen305.class));
            }
        });
    }

    // show the camera view during transitions
    private void set_image_for_transition()
    {
        // The buttons are hidden and the background is made transparent while a capture is in
        // progress, so a second click cannot start another capture.
        cameraView.setVisibility(View.VISIBLE);
        pictureView.setVisibility(View.INVISIBLE);
        recordButton.setVisibility(View.INVISIBLE);
        okButton.setVisibility(View.INVISIBLE);
        buttonBackground.setAlpha(0f);
        show_progressbar(true);
    }

    private void set_image_for_review()
    {
        // Review mode: the record button now retakes, and the ok button shows the done text and
        // saves.
        preview = false;
        cameraView.setVisibility(View.INVISIBLE);
        pictureView.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.VISIBLE);
        // Restored here because recording mode sets the background to GONE on single-camera
        // devices.
        buttonBackground.setVisibility(View.VISIBLE);
        buttonBackground.setAlpha(1f);
        okButton.setBackground(ContextCompat.getDrawable(this, R.drawable.right_selector));
        okButton.setText(this.getResources().getString(R.string.done));
        show_progressbar(false);
    }

    private void set_image_for_recording()
    {
        preview = true;
        int nbOfCameras = Camera.getNumberOfCameras();
        // Two cameras: front lens, and the ok button becomes a switch icon with no text. One
        // camera: back lens, and the ok button and its background are GONE, leaving only the
        // record button.
        if (nbOfCameras > 1)  // set the switch camera drawable
        {
            useFrontCam = true;
            okButton.setBackground(ContextCompat.getDrawable(this, R.drawable.drehen_selector));
            okButton.setText("");
        }
        else
        {
            useFrontCam = false;
        }
        cameraView.setVisibility(View.VISIBLE);
        pictureView.setVisibility(View.INVISIBLE);
        recordButton.setVisibility(View.VISIBLE);
        okButton.setVisibility((nbOfCameras == 1) ? View.GONE : View.VISIBLE);
        buttonBackground.setVisibility((nbOfCameras == 1) ? View.GONE : View.VISIBLE);
        show_progressbar(false);
    }

    private File create_new_file()
    {   /*
         * Store the file name in the shared preferences and
         * delete the old file if it exists.
         */
        final SharedPreferences.Editor editor = prefs.edit();
        // The target path is stored under "chpic" before any old file is removed.
        editor.putString("chpic", selfie).apply();
        File newfile = new File(selfie);
        // An existing file that cannot be deleted yields null, and the caller then shows a save
        // error.
        if (newfile.exists() && !newfile.delete())
        {   // file was not deleted, we cannot use it
            newfile = null;
        }
        return newfile;
    }

    @Override
    public void onResume()
    {
        // Marks 335 as the current game screen before the superclass resumes.
        appState.set_game_screen(335);
        super.onResume();
        // Without the picture folder only its error dialog shows; there are no buttons to set.
        if (recordButton == null) return;

        // The challenge modes show all three icons, and an edit resumes in review when the stored
        // picture decodes. Any other origin shows only the last icon and always records.
        if (challenge_picture || edit_chpic)
        {
            set_icons(true, true, true);
            // A new challenge picture always starts with recording
            if (challenge_picture || !review_picture(false))
            {
                set_image_for_recording();
            }
            else
            {   // A bitmap was found and restored
                set_image_for_review();
            }
        }
        else
        {
            set_icons(false, false, true);
            set_image_for_recording();
        }
    }

    @Override
    public void onDestroy()
    {
        // Recycles the bitmap and then clears the view, so the view no longer refers to the
        // recycled bitmap.
        if (bm != null)
        {
            bm.recycle();
        }
        if (pictureView != null)
        {
            pictureView.setImageBitmap(null);
            pictureView.setImageResource(0);
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState)
    {
        // Keeps the origin screen and pict flag so onCreate can rebuild the mode flags after
        // recreation.
        savedInstanceState.putInt("c_orgscreen", appState.get_org_screen());
        savedInstanceState.putBoolean("c_pict", appState.get_pict());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {   /*
         * Handle navigation and menu functions
         */
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Check if the note comment fragment is opened
                // If so, close the fragment and return
                Fragment f = getFragmentManager().findFragmentByTag("COMMENT");
                if (f != null && f.isVisible())
                {
                    onBackPressed();
                }
                else
                {
                    appState.set_org_screen(335);
                    finish();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // Check if the note comment fragment is opened
        // If so, close the fragment and return
        Fragment f = getFragmentManager().findFragmentByTag("COMMENT");
        // The origin is set only when no comment fragment is visible, so closing the comment
        // leaves it unchanged.
        if (f == null || !f.isVisible())
        {
            appState.set_org_screen(335);
        }
        super.onBackPressed();
    }
}
