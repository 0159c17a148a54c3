/*
 * Shows one image full-screen from the URL passed in EXTRA_URL, scaled with FIT_CENTER so the
 * whole picture fits, and closes when the image is tapped.
 */
package com.talnotec.app.main.photos;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talnotec.app.R;

public class SinglePhotoActivity extends AppCompatActivity {

    public static final String EXTRA_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_photo);

        SimpleDraweeView photo = findViewById(R.id.single_photo_image);
        photo.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        // The URL extra is used as given, with no width appended, unlike the pager viewer.
        photo.setImageURI(getIntent().getStringExtra(EXTRA_URL));
        photo.setOnClickListener(v -> finish());
    }
}
