/*
 * Runs the profile picture step: the user takes a photo with the camera or picks one from the
 * gallery, then pans, zooms and rotates it under a square cutout, crops it, saves it and starts an
 * upload service. The integer state drives what onClick, onBackPressed and set_buttonvisibility
 * do, and it survives recreation through the saved bundle. A camera shot goes through PhotoHandler
 * to onPictureSaved and then review_picture. A gallery pick is cropped to 3:4 or 4:3 into the tmp
 * file in onActivityResult, and onResume then loads it. Touch gestures keep an offset and a scale
 * in current_x, current_y and current_z, which crop_picture maps back to bitmap pixels on Done.
 */
package com.evvenex.dating.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvenex.dating.AppVar;
import com.evvenex.dating.GlobalVar;
import com.evvenex.dating.MyProfileEditActivity;
import com.evvenex.dating.R;
import com.evvenex.dating.Screen001;
import com.evvenex.dating.custom.DrawInnerRect;
import com.evvenex.dating.custom.StateProgressBar.StateProgressBar;
import com.evvenex.dating.database.IntentService_Selfie;
import com.evvenex.dating.database.MyBitmap;
import com.evvenex.dating.help.DialogCustom;
import com.evvenex.dating.help.Helpers;
import com.evvenex.dating.help.LoginChecks;
import com.evvenex.dating.pictures.OnPictureSavedListener;
import com.evvenex.dating.pictures.PhotoHandler;
import com.evvenex.dating.pictures.PhotoHelper;
import com.evvenex.dating.pictures.Preview;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Serves as the click listener for the buttons, the touch listener for the picture view,
 * PhotoHandler's save callback and the Preview camera callback; show_progressbar, show_help,
 * set_icons and set_login_status are inherited helpers.
 */
public class S135_RegisterPic extends LoginChecks implements View.OnClickListener, OnPictureSavedListener,
        Preview.Callback, View.OnTouchListener {
    AppVar appState;
    SharedPreferences prefs;
    private Button galleryButton;
    // Control buttons
    private ImageButton recordButton, flipButton;
    private ImageView buttonBackground;
    private Preview cameraView;
    private ImageView pictureView;
    private RelativeLayout frame;
    private DrawInnerRect cutout;

    /**
     * Bound by ButterKnife.bind in onCreate, which must run before any visibility change on these
     * views.
     */
    @BindView(R.id.state_progress_bar)
    StateProgressBar stateProgressBar;
    @BindView(R.id.tool_bar)
    Toolbar toolbar;

    /**
     * True when the origin screen value is 400; this decides the start state, the back handling
     * and which screen follows.
     */
    private boolean edit_profile;

    // Loading of images
    private static int RESULT_LOAD_IMAGE = 1;

    /**
     * selfie is the final cropped picture that is uploaded; selfie_tmp holds the uncropped camera
     * shot or gallery pick under review. Both sit in the app file directory.
     */
    private String selfie, selfie_tmp;

    /**
     * Side of the square cutout in view pixels; review_picture sets it to 80% of the view width
     * minus 2, so a width of 1000 gives 798.
     */
    private float crop_size = 400.0f;

    /**
     * Bitmap under review and crop; rotation replaces it, and it is recycled when leaving the
     * screen.
     */
    private Bitmap bm = null;
    /**
     * Measured size of the picture view, taken when shooting or picking and kept in the bundle; 0
     * means it was never measured.
     */
    private int p_width, p_height;

    /**
     * Slot 0 holds the gesture anchor and slot 1 the latest position; pos_x/pos_y track the first
     * pointer and pos_x1/pos_y1 the second.
     */
    private static final int max_points = 2;
    private float[] pos_x = new float[max_points];
    private float[] pos_y = new float[max_points];
    private float[] pos_x1 = new float[max_points];
    private float[] pos_y1 = new float[max_points];
    /**
     * Set when a second finger goes down and cleared when any pointer lifts, so pinching stops as
     * soon as one finger is gone.
     */
    private boolean two_fingers = false;
    /**
     * Translation of the picture view in pixels, clamped to a symmetric range around 0 so the
     * image keeps covering the cutout.
     */
    private float current_x = 0.0f, current_y = 0.0f;

    /**
     * Current view scale; crop_picture divides by it to get back to unscaled view units.
     */
    private float current_z = 1.0f;
    /**
     * Base scale for landscape bitmaps (crop_size times bitmap width over view width, divided by
     * bitmap height); 1 for portrait.
     */
    private float scale_adjust = 1.0f;
    /**
     * Lowest scale a pinch may reach; it equals scale_adjust for landscape and is 0.66 for
     * portrait.
     */
    private float scale_limit = 0.66f;
    private boolean landscape = false;

    /**
     * Set when the pointer at index 0 lifts, so the next move re-anchors rather than measuring a
     * jump to the other finger.
     */
    private boolean aid_changed = false;

    // cam states:
    //  0: just display picture
    //  1: camera active, can take picture
    //  2: inactive, hide all
    //  3: show picture, crop
    private int state = 1;

    /**
     * The picture under review came from the gallery; gallery images are shown without the camera
     * rotation and are turned 90 degrees before cropping.
     */
    private boolean use_gallery = false;
    /**
     * review_picture reads selfie_tmp instead of selfie; bitmap_null reports a load failure only
     * when this is set.
     */
    private boolean use_tmp = false;

    /**
     * Which camera the preview uses; set_buttonvisibility resets it to true on devices with more
     * than one camera and to false on devices with one.
     */
    private boolean useFrontCam = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s135_registerpic);
        ButterKnife.bind(this);

        // get a reference to the application to access the app-state
        prefs = getSharedPreferences("AppPref", MODE_PRIVATE);
        appState = ((AppVar) this.getApplicationContext());

        // Restores the keys written in onSaveInstanceState; the origin screen and pict flag go
        // back into the shared app state.
        if (savedInstanceState != null) {
            appState.set_org_screen(savedInstanceState.getInt("c_orgscreen"));
            appState.set_pict(savedInstanceState.getBoolean("c_pict"));
            useFrontCam = savedInstanceState.getBoolean("c_usefrontcam");
            use_gallery = savedInstanceState.getBoolean("c_usegallery");
            use_tmp = savedInstanceState.getBoolean("c_usetmp");
            edit_profile = (appState.get_org_screen() == 400);
            state = savedInstanceState.getInt("c_state");
            p_width = savedInstanceState.getInt("c_pwidth");
            p_height = savedInstanceState.getInt("c_pheight");
        } else {
            use_gallery = false;
            use_tmp = false;
            edit_profile = (appState.get_org_screen() == 400);
            // Editing an existing profile opens on the stored picture (state 0); registration
            // opens straight on the camera (state 1).
            state = edit_profile ? 0 : 1;
            useFrontCam = true;
            p_width = 0;
            p_height = 0;
        }

        // The step progress bar only belongs to the registration flow.
        if (edit_profile)
            stateProgressBar.setVisibility(View.GONE);
        else
            stateProgressBar.setVisibility(View.VISIBLE);

        String file_dir = Helpers.fileDir(getApplicationContext());
        selfie = file_dir + "/" + "mypicture.jpg";
        selfie_tmp = file_dir + "/" + "tmp_mypicture.jpg";
        // Needs layout and binding done first, since it looks up and wires the views.
        setup_buttons();
    }

    /**
     * Looks up the camera preview, picture view, frame and buttons, and registers this activity as
     * their click listener and as the preview callback.
     */
    private void setup_buttons() {
        cameraView = findViewById(R.id.cameraview);
        pictureView = findViewById(R.id.preview_image);
        frame = findViewById(R.id.frame);

        flipButton = findViewById(R.id.flipButton);
        flipButton.setOnClickListener(this);

        buttonBackground = findViewById(R.id.backgroundbutton);

        recordButton = findViewById(R.id.recordButton);
        recordButton.setOnClickListener(this);
        show_progressbar(false);

        galleryButton = findViewById(R.id.galleryButton);
        galleryButton.setOnClickListener(this);

        cameraView.setCallback(this);
    }

    // Handles the record, gallery/done, flip/rotate and option buttons depending on the current state
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recordButton:
                switch (state) {
                    // Capture: a fresh tmp file is handed to PhotoHandler, which writes the shot
                    // and calls onPictureSaved; state 2 hides the controls meanwhile.
                    case 1:
                        // really take picture
                        File picturefile = create_new_file();
                        // Null means an old tmp file could not be deleted; the user sees an error
                        // and stays in state 1.
                        if (picturefile == null) {
                            Helpers.info_window(this, getResources().getString(R.string.error), getResources().getString(R.string.save_error));
                            break;
                        }
                        try {
                            PhotoHandler photoHandler = new PhotoHandler(getApplicationContext(), this, 0, picturefile, useFrontCam);
                            cameraView.takePicture(photoHandler);
                            set_buttonvisibility(2);
                        } catch (Exception ex) {
                            Helpers.info_window(this, getResources().getString(R.string.error), getResources().getString(R.string.camera_error));
                        }

                        // The size is measured here, while the picture view is laid out, so
                        // review_picture can size the frame and the cutout; this runs even when
                        // the capture threw.
                        p_width = pictureView.getWidth();
                        p_height = pictureView.getHeight();
                        set_frame(p_width, p_height);
                        break;
                    // In the review (0) and crop (3) states, the record button goes back to the
                    // camera to retake the picture.
                    case 0:
                        useFrontCam = true;
                        set_buttonvisibility(1);
                        break;
                    case 3:
                        useFrontCam = true;
                        set_buttonvisibility(1);
                        break;
                }
                break;

            case R.id.galleryButton:
                switch (state) {
                    // Done on the unchanged stored picture leaves without uploading.
                    case 0:
                        jump_to_next_screen();
                        break;
                    case 1:
                        {
                        // The size is taken before the picker opens, since the activity may be
                        // recreated while away and p_width/p_height are kept in the bundle.
                        p_width = pictureView.getWidth();
                        p_height = pictureView.getHeight();
                        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, RESULT_LOAD_IMAGE);
                    }
                        break;
                    case 3:
                        {
                        // The upload needs the stored user id; without one an error dialog shows,
                        // and dismissing it still moves on with nothing saved.
                        String my_id = prefs.getString("id", "");
                        if (my_id.isEmpty()) {
                            DialogCustom info = new DialogCustom(this, getString(R.string.error), getString(R.string.server_error), null);
                            info.show();
                            info.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    jump_to_next_screen();
                                }
                            });
                        } else {
                            // The file is written before the upload service is started with its
                            // path and the user id; if it can't be written, crop mode stays.
                            if (!crop_and_save_picture()) {
                                Helpers.info_window(this, getResources().getString(R.string.error), getResources().getString(R.string.save_error));
                                break;
                            }
                            Intent i = new Intent(getApplicationContext(), IntentService_Selfie.class);
                            i.putExtra("filename", selfie);
                            i.putExtra("my_id", my_id);
                            startService(i);
                            jump_to_next_screen();
                        }
                    }
                        break;
                }
                break;
            case R.id.optionicon:
                // The option menu is only offered while editing an existing profile.
                if (edit_profile)
                    show_options();
                break;
            case R.id.flipButton:
                // In camera mode the flip switches between front and back camera; in crop mode it
                // turns the bitmap by 90 degrees.
                switch (state) {
                    case 1:
                        useFrontCam = !useFrontCam;
                        cameraView.startCamera(useFrontCam);
                        break;
                    case 3:
                        bm = PhotoHelper.rotateBitmap(bm, 90, false);
                        // Rotation swaps width and height, so base scale, limits and offset must
                        // be worked out again.
                        reset_cropping();
                        break;
                }
                break;
        }
    }

    /**
     * Writes the cropped picture to the selfie path. The cropped bitmap is compressed to JPEG at
     * quality 60 and passed to MyBitmap.optimizedBitmap with 200x200. If that returns null,
     * nothing is written. Returns false when no picture was written.
     */
    private boolean crop_and_save_picture() {
        // Cuts the region under the cutout out of bm, using the view's current offset and scale.
        Bitmap pic_bm = crop_picture(bm);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        pic_bm.compress(Bitmap.CompressFormat.JPEG, 60 , stream );
        byte[] picture = stream.toByteArray();

        // The scaled result is decoded from the quality-60 JPEG bytes, so the saved picture
        // carries that compression loss.
        pic_bm = MyBitmap.optimizedBitmap(picture, GlobalVar.bitmap_width, GlobalVar.bitmap_height);

        if (pic_bm != null ) {
            try (FileOutputStream fos = new FileOutputStream(new File(selfie))) {
                if (!pic_bm.compress(Bitmap.CompressFormat.JPEG, 100, fos))
                    throw new IOException("picture not written");
                fos.flush();
            } catch (Exception e) {
                pic_bm.recycle();
                return false;
            }

            pic_bm.recycle();
        }
        // Only the reference is tested, so the result is true after a successful write even though
        // the bitmap was recycled.
        return pic_bm != null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to a successful gallery pick that returned data.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            Bitmap bitmap = null;

            Uri selectedImage = data.getData();
            String url = selectedImage.toString();
            // URIs with this content authority prefix are read as a stream and turned 270 degrees;
            // all others are resolved to a file path through the DATA column and decoded within
            // 480x640.
            if (url.startsWith("content://com.google.android.apps.photos.content")) {
                try (InputStream is = getContentResolver().openInputStream(Uri.parse(url))) {
                    bitmap = PhotoHelper.rotateBitmap(BitmapFactory.decodeStream(is), 270, false);
                } catch (IOException e) {}
            } else {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                String picturePath = null;
                if (cursor != null) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (columnIndex >= 0)
                        picturePath = cursor.getString(columnIndex);
                    cursor.close();
                }
                bitmap = MyBitmap.optimizedBitmap(picturePath, 480, 640);
            }

            // An earlier tmp picture is dropped, so a pick that can't be read or written ends in the
            // picture error of review_picture instead of showing it.
            new File(selfie_tmp).delete();

            // Centre-crops to 3:4 for portrait or 4:3 for landscape. For example, 1000x2000
            // portrait fails w*4 > h*3, so height becomes 1000*4/3 = 1333 with mh = 667; 1200x1000
            // landscape gives h = 900 and mh = 100.
            if(bitmap != null ) {
                int mw = 0, mh = 0;
                int h = bitmap.getHeight();
                int w = bitmap.getWidth();
                if (h > w) {
                    if (w * 4 > h * 3) { // cut left and right
                        mw = w - h*3 / 4;
                        w =    h*3 / 4;
                    } else { // cut top and bottom
                        mh = h - w*4 / 3;
                        h =    w*4 / 3;
                    }
                } else if (h <= w) {
                    if (w * 3 > h * 4) { // cut left and right
                        mw = w - h*4 / 3;
                        w =    h*4 / 3;
                    } else { // cut top and bottom
                        mh = h - w*3 / 4;
                        h =    w*3 / 4;
                    }
                }

                // Halving splits the cut-away margin evenly, so the kept region is centred (offset
                // 333 and 50 in the examples above).
                mh /= 2;
                mw /= 2;

                // Writes the crop as a quality-100 JPEG; on failure the partial file is deleted so
                // the review shows the picture error.
                try (FileOutputStream fos = new FileOutputStream(new File(selfie_tmp))) {
                    Bitmap cropped = Bitmap.createBitmap(bitmap, mw, mh, w, h);
                    if (!cropped.compress(Bitmap.CompressFormat.JPEG, 100, fos))
                        throw new IOException("picture not written");
                    fos.flush();
                } catch (IOException e) {
                    new File(selfie_tmp).delete();
                }

                bitmap.recycle();
            }

            // Sets state 3 directly without touching views; onResume runs after this callback and
            // applies state 3 visibility, then review_picture loads the tmp file.
            use_gallery = true;
            use_tmp = true;
            state = 3;
        }
    }

    /**
     * Sizes the frame to the measured picture view and places it below textView3, centred
     * horizontally.
     */
    private void set_frame(int width, int height) {
        RelativeLayout.LayoutParams frame_params = new RelativeLayout.LayoutParams(width, height);
        frame.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        frame_params.addRule(RelativeLayout.BELOW, R.id.textView3);
        frame_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        frame.setLayoutParams(frame_params);
    }

    /**
     * Leaves the step. Editing returns to the profile editor; registration goes to the main screen
     * with login status set when the privacy flag is 1, otherwise to the privacy screen. The
     * origin screen is set to 135 before either.
     */
    private void jump_to_next_screen() {
        if (bm != null)
            bm.recycle();

        appState.set_org_screen(135);

        if (edit_profile) {
            finish();
            startActivity(new Intent(this, MyProfileEditActivity.class));
        } else {
            Intent intent;

            if (prefs.getInt("privacy", 0) == 1) {
                set_login_status(1, prefs.getString("id",""), false);
                intent = new Intent(this, Screen001.class);
                intent.putExtra("logout", false);
                intent.putExtra("flogout", false);
            } else {
                intent = new Intent(this, S136_Privacy.class);
                intent.putExtra("type", "privacy");
            }
            startActivity(intent);
            finish();
        }
    }

    /**
     * Clears the offset and picks the base scale. For a 1280x960 bitmap, p_width 1000 and
     * crop_size 798: factor 1.28, scale_adjust = 798*1.28/960 ≈ 1.064, which is also the zoom
     * minimum. Portrait uses 1 and 0.66.
     */
    private void reset_cropping() {
        current_x=0f;
        current_y=0f;
        if (bm.getHeight() < bm.getWidth()) {
            float factor = (float) bm.getWidth() / p_width;
            scale_adjust = crop_size * factor / bm.getHeight();
            scale_limit = scale_adjust;
            current_z = scale_adjust;
            landscape = true;
        } else {
            scale_adjust = 1.0f;
            scale_limit = 0.66f;
            current_z = scale_adjust;
            landscape = false;
        }
        pictureView.setX(current_x);
        pictureView.setY(current_y);
        pictureView.setScaleX(current_z);
        pictureView.setScaleY(current_z);
        pictureView.setImageBitmap(bm);
    }

    /**
     * Loads the tmp or final picture and shows it; in crop state it also sets up the frame, the
     * cutout and touch handling. rotate is true only for a fresh camera shot.
     */
    private void review_picture(boolean rotate) {
        try {
            String pict = use_tmp ? selfie_tmp : selfie;
            bm = BitmapFactory.decodeFile(pict);
            if (bm == null) {
                bitmap_null();
            } else {
                // onPictureSaved has already run set_buttonvisibility, which sets useFrontCam
                // false on single-camera devices, so there every fresh shot is turned 180 degrees.
                if (rotate && Camera.getNumberOfCameras() == 1 && !useFrontCam) {
                    bm = PhotoHelper.rotateBitmap(bm, 180, false);
                }

                if (use_gallery)
                    pictureView.setImageBitmap(bm);
                else
                    pictureView.setImageBitmap(PhotoHelper.rotateBitmap(bm, 0, state == 3 && useFrontCam));

                if (state == 3) {
                    set_frame(p_width, p_height);

                    // The cutout size follows the measured width; without a measurement the
                    // earlier value stays.
                    if (p_width > 0)
                        crop_size = p_width * 0.8f - 2;

                    if (p_width > 0) {
                        // The cutout view is created once and kept; set_buttonvisibility only
                        // changes its alpha afterwards.
                        if (cutout == null) {
                            RelativeLayout.LayoutParams cutout_params = new RelativeLayout.LayoutParams(p_width, RelativeLayout.LayoutParams.MATCH_PARENT);
                            cutout_params.addRule(RelativeLayout.CENTER_IN_PARENT);
                            cutout = new DrawInnerRect(frame.getContext());
                            cutout.color = ContextCompat.getColor(this,R.color.cutout);
                            cutout.inner_h = (int) crop_size;
                            cutout.inner_w = (int) crop_size;
                            frame.addView(cutout, cutout_params);
                            frame.invalidate();
                        }

                        if (use_gallery)
                            bm = PhotoHelper.rotateBitmap(bm, 90, false);

                        reset_cropping();
                        pictureView.setOnTouchListener(this);
                    } else {
                        useFrontCam = true;
                        set_buttonvisibility(1);
                    }
                }
            }
        } catch (Exception e) {
            bitmap_null();
        }
    }

    /**
     * Reports a failed load and returns to the camera, but only for a tmp picture; a missing
     * stored selfie in state 0 just leaves the view empty.
     */
    private void bitmap_null() {
        if (use_tmp) {
            show_help(getString(R.string.picture_error), 0);
            useFrontCam = true;
            set_buttonvisibility(1);
        }
    }

    @Override
    public void onPictureSaved(String imagePath) {
        // State 3 must be set before review_picture, whose crop setup only runs when state == 3.
        set_buttonvisibility(3);

        use_tmp = true;
        use_gallery = false;
        review_picture(true);
    }

    @Override
    public void cameraNotAvailable() {
        show_help(getString(R.string.camera_error), 0);
        set_buttonvisibility(1);
    }

    /**
     * Stores the new state and applies its view set: 1 camera, 2 saving (progress shown, controls
     * hidden), 3 crop with rotate and Done, 0 stored picture with Done. The progress bar is hidden
     * first and shown again only for 2.
     */
    private void set_buttonvisibility(int s_state) {
        state = s_state;
        show_progressbar(false);
        boolean onlyOneCamera = (Camera.getNumberOfCameras() == 1);
        useFrontCam = !onlyOneCamera;
        switch (state) {
            case 1:
                cameraView.setVisibility(View.VISIBLE);
                pictureView.setVisibility(View.INVISIBLE);
                recordButton.setVisibility(View.VISIBLE);
                galleryButton.setVisibility(View.VISIBLE);
                flipButton.setImageResource(R.drawable.drehen_selector);
                galleryButton.setBackground(ContextCompat.getDrawable(this,R.drawable.gallery_selector));
                galleryButton.setText("");
                if (onlyOneCamera) {
                    // With a single camera the flip button is hidden and a narrower button
                    // background is used.
                    buttonBackground.setImageResource(R.drawable.buttoncenter);
                    flipButton.setVisibility(View.GONE);
                } else {
                    buttonBackground.setImageResource(R.drawable.buttoncenter3);
                    flipButton.setVisibility(View.VISIBLE);
                }
                if (cutout != null)
                    cutout.setAlpha(0.0f);
                break;
            case 2:
                cameraView.setVisibility(View.VISIBLE);
                pictureView.setVisibility(View.INVISIBLE);
                recordButton.setVisibility(View.INVISIBLE);
                flipButton.setVisibility(View.INVISIBLE);
                galleryButton.setVisibility(View.INVISIBLE);

                show_progressbar(true);
                if (cutout != null)
                    cutout.setAlpha(0.0f);
                break;
            case 3:
                cameraView.setVisibility(View.INVISIBLE);
                pictureView.setVisibility(View.VISIBLE);
                recordButton.setVisibility(View.VISIBLE);
                flipButton.setVisibility(View.VISIBLE);
                galleryButton.setVisibility(View.VISIBLE);
                buttonBackground.setAlpha(1.0f);
                buttonBackground.setImageResource(R.drawable.buttoncenter3);
                flipButton.setImageResource(R.drawable.rotate_selector);
                galleryButton.setBackground(ContextCompat.getDrawable(this,R.drawable.right_selector));
                galleryButton.setText(getResources().getString(R.string.done));
                if (cutout != null)
                    cutout.setAlpha(1.0f);
                break;
            case 0:
                cameraView.setVisibility(View.INVISIBLE);
                pictureView.setVisibility(View.VISIBLE);
                recordButton.setVisibility(View.VISIBLE);
                flipButton.setVisibility(View.INVISIBLE);
                galleryButton.setVisibility(View.VISIBLE);
                buttonBackground.setImageResource(R.drawable.buttoncenter);
                galleryButton.setBackground(ContextCompat.getDrawable(this,R.drawable.right_selector));
                galleryButton.setText(getResources().getString(R.string.done));
                if (cutout != null)
                    cutout.setAlpha(0.0f);
                break;
        }
    }

    private File create_new_file() {
        // remembers the selfie path, discards the old tmp file and returns the tmp handle (null if it can't be deleted)
        File newfile;

        SharedPreferences.Editor editor = prefs.edit();
        // Records the selfie path under "chpic"; apply writes the preference asynchronously.
        editor.putString("chpic", selfie).apply();

        newfile = new File(selfie_tmp);
        if (newfile.exists()) {
            if (!newfile.delete())
                newfile = null;
        }

        return newfile;
    }

    // for touch
    public void set_pos(int index, MotionEvent e) {
        final int ai = e.getActionIndex();
        int pi;
        if (!two_fingers) {
            pi = ai;
            pos_x[index] = e.getX(pi);
            pos_y[index] = e.getY(pi);
        }
        if (two_fingers) {
            pi = 0;
            pos_x[index] = e.getX(pi);
            pos_y[index] = e.getY(pi);
            pi = 1;
            pos_x1[index] = e.getX(pi);
            pos_y1[index] = e.getY(pi);
        }
    }

    /**
     * Ratio of the current finger distance to the anchored distance; 200 px at the anchor and 300
     * px now gives 1.5.
     */
    public float zoom() {
        double d0 = Math.sqrt((pos_x[0] - pos_x1[0])*(pos_x[0] - pos_x1[0]) + (pos_y[0] - pos_y1[0])*(pos_y[0] - pos_y1[0]));
        double d1 = Math.sqrt((pos_x[1] - pos_x1[1])*(pos_x[1] - pos_x1[1]) + (pos_y[1] - pos_y1[1])*(pos_y[1] - pos_y1[1]));

        return (float) (d1 / d0);
    }

    /**
     * Horizontal movement of pointer 0 (pos_x) or pointer 1 (pos_x1) from the anchor to the latest
     * position; dy does the same vertically.
     */
    private float dx(int pointer) {
        if (pointer == 0)
            return pos_x[1] - pos_x[0];
        else
            return pos_x1[1] - pos_x1[0];
    }

    private float dy(int pointer) {
        if (pointer == 0)
            return pos_y[1] - pos_y[0];
        else
            return pos_y1[1] - pos_y1[0];
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        int xc, yc;

        final int iw = p_width;
        final int ih = p_height;

        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            // When the pointer at index 0 lifts, the remaining finger becomes index 0, so the next
            // move must re-anchor.
            case MotionEvent.ACTION_POINTER_UP:
                if (e.getActionIndex() == 0) {
                    aid_changed = true;
                }
                two_fingers = false;
                break;
            case MotionEvent.ACTION_DOWN:
                two_fingers = false;
                aid_changed = false;
                set_pos(0, e);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Anchors both fingers so zoom() can compare later distances with this one.
                two_fingers = true;
                set_pos(0, e);
                break;
            case MotionEvent.ACTION_MOVE:
                // The first move after a pointer swap only re-anchors and does not move the
                // picture.
                if (aid_changed) {
                    set_pos(0, e);
                    aid_changed = false;
                } else {
                    set_pos(1, e);
                    if (two_fingers) {
                        // Pinch: the scale is clamped between scale_limit and 1.8, then raised so
                        // the scaled width covers the cutout. With iw 1000, crop 798 and sx 0.7,
                        // 700 < 798 gives sx = 800/1000 = 0.8.
                        float sx = current_z * zoom();
                        if (sx < scale_limit) sx = scale_limit;
                        if (sx > 1.8f) sx = 1.8f;
                        if (iw * sx < crop_size)
                            sx = (crop_size + 2) / iw;

                        // xc is half of the scaled width beyond the cutout: iw 1000, sx 1.2, crop
                        // 798 gives round(201 + 0.5) = 202. For landscape, yc is 0 at sx =
                        // scale_adjust, so vertical panning is only possible once zoomed past the
                        // base scale.
                        xc = Math.round((iw * sx - crop_size) / 2 + 0.5f);
                        if (landscape)
                            yc = Math.round(crop_size * (sx - scale_adjust) / scale_adjust / 2 + 0.5f);
                        else
                            yc = Math.round((ih * sx - crop_size) / 2 + 0.5f);
                        if (current_x > xc)
                            current_x = xc;
                        if (current_y > yc)
                            current_y = yc;
                        if (current_x < -xc)
                            current_x = -xc;
                        if (current_y < -yc)
                            current_y = -yc;
                        current_z = sx;
                        v.setX(current_x);
                        v.setY(current_y);
                        v.setScaleX(current_z);
                        v.setScaleY(current_z);
                    } else {
                        // Drag: movements of 64 px or more on either axis since the anchor are
                        // ignored.
                        if (Math.abs(dx(0)) < 64 && Math.abs(dy(0)) < 64) {
                            current_x = Math.round(current_x + dx(0));
                            current_y = Math.round(current_y + dy(0));

                            // Same pan limits as for the pinch, but without the +0.5 bias.
                            xc = Math.round((iw * current_z - crop_size) / 2);
                            if (landscape)
                                yc = Math.round(crop_size * (current_z - scale_adjust) / scale_adjust / 2);
                            else
                                yc = Math.round((ih * current_z - crop_size) / 2);

                            if (current_x > xc)
                                current_x = xc;
                            if (current_y > yc)
                                current_y = yc;
                            if (current_x < -xc)
                                current_x = -xc;
                            if (current_y < -yc)
                                current_y = -yc;
                            v.setX(current_x);
                            v.setY(current_y);
                        }
                    }
                }
                break;
            default:
                // Up, cancel and other actions end the gesture and clear both flags.
                aid_changed = false;
                two_fingers = false;
                break;
        }

        // Returning true claims the gesture, so the view keeps receiving the move and up events
        // after the down.
        return true;
    }
    
    /**
     * Maps the cutout square back to bitmap pixels. scale is bitmap pixels per view pixel
     * horizontally, crop is the cutout side in unscaled view units, and x/y are the view offsets
     * in those units.
     */
    public Bitmap crop_picture(Bitmap bm) {
        float img_w = pictureView.getWidth();
        int bm_width = bm.getWidth();
        int bm_height = bm.getHeight();
        float scale = (float) bm_width / img_w;
        float crop = crop_size / current_z;
        float xc, yc;
        xc = (float) (img_w - crop) / 2;
        float x = pictureView.getX() / current_z;
        float y = pictureView.getY() / current_z;
        float bm_x, bm_y, bm_h, bm_w;

        if (bm_width > bm_height) {
            // Landscape: the square side is bm_height*scale_adjust/current_z, which is the full
            // height at base zoom; the top offset is then 0 and grows as the view zooms in.
            float bm_y_init = (1.0f - scale_adjust / current_z) * (float) bm_height / 2;
            bm_x = Math.max((xc - x) * scale, 0.0f);
            bm_y  = Math.max(bm_y_init - (float) bm_height*y / crop_size *  scale_adjust,0.0f);
            bm_w = bm_h = (float) bm_height / current_z * scale_adjust;
        } else {
            // Portrait example: view 1000 wide, bitmap 960 wide (scale 0.96), crop 798 at zoom 1,
            // xc 101 and no offset gives bm_x ≈ 97; width and height are clipped to the bitmap's
            // bounds.
            yc = (float) (pictureView.getHeight() - crop) / 2;
            bm_x = Math.max((xc - x) * scale, 0.0f);
            bm_y  = Math.max((yc - y) * scale, 0.0f);
            bm_h=Math.min((float) bm_height-bm_y, (float) crop * scale);
            bm_w=Math.min((float) bm_width-bm_x, (float) crop * scale);
        }

        // Coordinates and size are truncated to whole pixels.
        return Bitmap.createBitmap(bm, (int)bm_x, (int)bm_y, (int)bm_w, (int)bm_h);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        // Marks this screen as current (135), reapplies the views for the restored state and
        // reloads the picture without the camera-shot rotation.
        appState.set_game_screen(135);
        super.onResume();
        set_buttonvisibility(state);
        review_picture(false);
        set_icons(edit_profile, edit_profile, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        // The keys match those read in onCreate.
        savedInstanceState.putInt("c_orgscreen", appState.get_org_screen());
        savedInstanceState.putBoolean("c_pict", appState.get_pict());
        savedInstanceState.putBoolean("c_usefrontcam", useFrontCam);
        savedInstanceState.putBoolean("c_usegallery", use_gallery);
        savedInstanceState.putBoolean("c_usetmp", use_tmp);
        savedInstanceState.putInt("c_state", state);
        savedInstanceState.putInt("c_pwidth", p_width);
        savedInstanceState.putInt("c_pheight", p_height);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // From crop mode, back returns to the camera. From the camera in edit mode, it shows the
        // stored picture (state 0). State 0 reopens the profile editor. Other cases leave normally
        // after setting the origin screen to 135.
        switch (state) {
            case 3:
                set_buttonvisibility(1);
                break;
            case 0:
                appState.set_org_screen(135);
                startActivity(new Intent(this, MyProfileEditActivity.class));
                finish();
            case 1:
                if (edit_profile)
                    set_buttonvisibility(0);
                else {
                    appState.set_org_screen(135);
                    super.onBackPressed();
                }
                break;
            default:
                appState.set_org_screen(135);
                super.onBackPressed();
        }
    }
}
