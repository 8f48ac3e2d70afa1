/*
 * Shows one photo sent as Base64 text in the "Photo" extra. The text is decoded to bytes, then to
 * a Bitmap, and set as the image view's background through a BitmapDrawable.
 */
package com.braranex.xlocates;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class FotoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foto);

        Bundle extras = getIntent().getExtras();

        byte[] decodedString = Base64.decode(extras.getString("Photo"), Base64.DEFAULT);

        // If the bytes are not a supported image format, decodeByteArray returns null and the
        // drawable holds no bitmap.
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        //converted to drawable
        BitmapDrawable drawable = new BitmapDrawable(getResources(), decodedByte);
        ImageView imageView = findViewById(R.id.imageView);
        imageView.setBackground(drawable);
    }
}
