/*
 * Shows one word's text and three of its photos. The folder name and the text come from the
 * starting intent's extras "animal" and "animalFaWord", the font comes from the assets, and the
 * photos are JPEG files read from external storage.
 */
package com.ixvavo.mygeniuskidfruits;

import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

//  the word's real pictures, 0.jpg to 2.jpg in its folder of the extracted data
public class AnimalRealPicturesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animal_real_pictures);

        // With no extras, getExtras() returns null and the next line throws, so any screen that
        // starts this activity must put both keys in the intent.
        Bundle bundle = getIntent().getExtras();
        String animal = bundle.getString("animal");

        TextView animalWord = (TextView) findViewById(R.id.animalWord);
        animalWord.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/IRKoodak.ttf"));
        animalWord.setText(bundle.getString("animalFaWord"));

        String unzipPath = String.format("%s/%s/%s/", Environment.getExternalStorageDirectory(), getPackageName(), "data");
        // For example, with storage root /sdcard, package p and word banana, unzipPath is
        // /sdcard/p/data/ and picturesPath is /sdcard/p/data/.data/animals/banana/.
        String picturesPath = String.format("%s.%s/%s/%s/", unzipPath, "data", "animals", animal);

        int[] pictureIds = {R.id.realPicture0, R.id.realPicture1, R.id.realPicture2};
        for (int i = 0; i < pictureIds.length; i++) {
            ImageView picture = (ImageView) findViewById(pictureIds[i]);
            // decodeFile returns null for a missing or unreadable file, which leaves that view
            // without an image.
            picture.setImageBitmap(BitmapFactory.decodeFile(new File(picturesPath, i + ".jpg").getAbsolutePath()));
        }
    }
}
