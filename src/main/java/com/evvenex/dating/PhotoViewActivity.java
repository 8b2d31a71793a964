package com.evvenex.dating;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import com.evvenex.dating.database.MyBitmap;

/**
 * Shows a challenge-answer picture full screen from the local file named by the "photoUrl"
 * extra. When a "chid" extra is given, the view is logged like VideoViewActivity does.
 */
public class PhotoViewActivity extends BaseChallengeActivity {

    private ImageView photo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        photo = new ImageView(this);
        photo.setBackgroundColor(Color.BLACK);
        photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(photo);

        String photoPath = getIntent().getStringExtra("photoUrl");
        String challengeID = getIntent().getStringExtra("chid");
        String contactID = getIntent().getStringExtra("contactid");

        // Decoded at about screen size, so a large picture does not exhaust memory.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if (photoPath != null) {
            photo.setImageBitmap(MyBitmap.optimizedBitmap(photoPath, dm.widthPixels, dm.heightPixels));
        }
        if (photo.getDrawable() == null) {
            Toast.makeText(this, "Failed to load picture.", Toast.LENGTH_SHORT).show();
        }

        if (challengeID != null) {
            logView(contactID, challengeID);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        photo.setImageBitmap(null);
    }
}
