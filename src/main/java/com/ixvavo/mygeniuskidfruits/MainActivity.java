/*
 * Shows a set of word cards from files on external storage, one `ViewFlipper` child per word, each
 * with a picture, a label in the chosen language and a recorded pronunciation. `onCreate` first
 * loads the word list from a JSON file chosen by a purchase flag, then `setFlipperContent` builds
 * every card and wires its listeners. Tapping a picture bounces it and plays its audio, while
 * tapping a label plays the audio and opens a picture screen for that word. Swipes are read by
 * comparing the x of touch down and touch up, through `lastX`, which the activity and every
 * picture share. One `MediaPlayer` is replaced on each tap, and `speechIsOff`, refreshed in
 * `onResume`, decides whether anything plays.
 */
package com.ixvavo.mygeniuskidfruits;

import android.animation.ObjectAnimator;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * X coordinate saved on the last ACTION_DOWN, written both by the activity's own touch handler
     * and by each picture's touch listener; ACTION_UP compares against it to pick the swipe
     * direction.
     */
    private float lastX;
    private ViewFlipper viewFlipper;
    /**
     * Released and replaced by a new instance on every tap, and stopped by any touch, so at most
     * one clip plays at a time.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Filled by readWordsJson before the cards are built; card i in the flipper shows entry i, in
     * the same order.
     */
    ArrayList<Word> words = new ArrayList<>();
    TextView txtWord;
    String currentFaWord;
    String language;
    /**
     * Base folder ending in a slash; the data, image and audio paths are all built from it.
     */
    String unzipPath;
    /**
     * Holds the isPurchased flag, which picks the word file and gates the purchase screen.
     */
    SharedPreferences preferences;
    /**
     * Holds isSpeechVoiceOff, read in onResume.
     */
    SharedPreferences settings;
    /**
     * When true, taps still make a new player but skip loading and starting audio.
     */
    boolean speechIsOff = false;
    Animation animBounce;
    ImageView imgWord;

    /**
     * Runs each time the activity returns to the front, so a speech setting changed on another
     * screen takes effect here; it also mutes or unmutes the player that exists at that moment.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (settings.getBoolean("isSpeechVoiceOff", false)) {
            speechIsOff = true;
            mediaPlayer.setVolume(0, 0);
        } else {
            speechIsOff = false;
            mediaPlayer.setVolume(1, 1);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // Both preference stores and unzipPath must be set before readWordsJson, because loading
        // the JSON reads isPurchased and builds its path from unzipPath.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        settings = getSharedPreferences("MYGENIUSKIDPREFS", Context.MODE_PRIVATE);
        unzipPath = String.format("%s/%s/%s/", Environment.getExternalStorageDirectory(), getPackageName(), "data");

        // The launching intent must carry extras with "language"; only "fa" and "en" set label
        // text, and any other value leaves labels unset and plays the fa audio.
        language = getIntent().getExtras().getString("language");

        readWordsJson();

        // gets the Viewflipper from the layout file
        viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);

        // Runs after the words are loaded; an empty list, such as after a read or parse failure,
        // gives a flipper with no children.
        setFlipperContent();
    }


    /**
     * For each word, inflates one card, adds it to the flipper, then binds its picture, its touch
     * and click listeners, and its label.
     */
    private void setFlipperContent() {

        for (int i = 0; i < words.size(); i++) {

            View view = ((LayoutInflater) this
                    .getSystemService(Service.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.flippercontainer, null);
            viewFlipper.addView(view);

            // Final so each card's listeners keep their own word; it is the folder name for that
            // word's image and audio.
            final String wordName = words.get(i).getEnWord();

            imgWord = (ImageView) view.findViewById(R.id.imgWord);
            String image = getImage(wordName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // decodeFile returns null when the file is missing or can't be decoded, which leaves
            // the picture empty rather than failing.
            Bitmap bitmap = BitmapFactory.decodeFile(image, options);
            imgWord.setImageBitmap(bitmap);

            imgWord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // load the animation
                    animBounce = AnimationUtils.
                            loadAnimation(getApplicationContext(),
                                    R.anim.bounce);

                    // start the animation
                    v.startAnimation(animBounce);

                    // For example, with the word cat the folder is unzipPath followed by
                    // .data/animals/cat/, and the file defaults to fa.mp3 there.
                    String soundsPath = String.format("%s.%s/%s/%s/", unzipPath, "data", "animals", wordName);
                    File dataFile = new File(soundsPath, "fa" + ".mp3");

                    // Only the file name changes with language: en.mp3 for "en", otherwise fa.mp3.
                    if (language.equals("fa")) {
                        String persianWords = String.format("%s.%s/%s/%s/", unzipPath, "data", "animals", wordName);
                        dataFile = new File(persianWords, "fa" + ".mp3");
                    } else if (language.equals("en")) {
                        String englishWords = String.format("%s.%s/%s/%s/", unzipPath, "data", "animals", wordName);
                        dataFile = new File(englishWords, "en" + ".mp3");
                    }

                    // Releasing and recreating stops any clip still playing and gives a player in
                    // the idle state, where setDataSource is allowed.
                    mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();

                    // With no audio file or speech turned off, the fresh player is left unprepared
                    // and nothing plays.
                    if (dataFile.exists() && !speechIsOff) {

                        try {
                            mediaPlayer.setDataSource(dataFile.getAbsolutePath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // prepare runs synchronously on the UI thread; if setDataSource failed
                        // above, prepare throws IllegalStateException, which this catch also
                        // takes.
                        try {
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        } catch (IOException | IllegalStateException e) {
                            e.printStackTrace();

                        }
                    }
                }
            });

            // Returning false from this listener lets the picture's own handling run, so a tap
            // still reaches the click listener after this code runs.
            imgWord.setOnTouchListener(new View.OnTouchListener() {


                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Any touch, even the start of a tap, stops audio; the click that follows
                    // starts its own clip.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }

                    switch (event.getAction()) {
                        // when user first touches the screen we get the x coordinate
                        case MotionEvent.ACTION_DOWN: {
                            lastX = event.getX();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            // Any difference in x counts as a swipe; equal x on down and up does
                            // neither.
                            float currentX = event.getX();

                            // if left to right swipe on screen
                            if (lastX < currentX) {
                                // if the flipper is currently viewing the first child
                                if (viewFlipper.getDisplayedChild() == 0)
                                    break;

                                // set the required Animation type to ViewFlipper
                                // The Next screen will come in form Left and current Screen will go OUT from Right
                                viewFlipper.setInAnimation(getApplicationContext(), R.anim.in_from_left);
                                viewFlipper.setOutAnimation(getApplicationContext(), R.anim.out_to_right);
                                viewFlipper.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {


                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });

                                // show the next screen
                                viewFlipper.showNext();
                            }

                            // if right to left swipe on screen
                            if (lastX > currentX)

                            {
                                // if the flipper is currently viewing the second child
                                if (viewFlipper.getDisplayedChild() == 1) {

                                    boolean isPurchased = preferences.getBoolean("isPurchased", false);
                                    if (!isPurchased) {
                                        boolean isBazaarInstalled = isPackageInstalled("com.farsitel.bazaar", getPackageManager());
                                        if (isBazaarInstalled) {
                                            Intent buy = new Intent(MainActivity.this, BuyMyGeniusKidActivity.class);
                                            startActivity(buy);
                                        } else {
                                            Toast.makeText(MainActivity.this, "لطفا بازار را نصب کنید", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    break;
                                }

                                // set the required Animation type to ViewFlipper
                                // The Next screen will come in form Right and current Screen will go OUT from Left
                                viewFlipper.setInAnimation(getApplicationContext(), R.anim.in_from_right);
                                viewFlipper.setOutAnimation(getApplicationContext(), R.anim.out_to_left);
                                viewFlipper.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                // show the previous screen
                                viewFlipper.showPrevious();
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    return false;
                }
            });

            // One intent per card; its extras are overwritten on each tap before starting the
            // picture screen.
            final Intent detailPictures = new Intent(this, AnimalRealPicturesActivity.class);
            // The font is loaded from assets again for every card.
            Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/IRKoodak.ttf");

            txtWord = (TextView) view.findViewById(R.id.txtWord);
            txtWord.setTypeface(font);
            txtWord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same audio choice and playback as the picture's click, but with no bounce.
                    String soundsPath = String.format("%s.%s/%s/%s/", unzipPath, "data", "animals", wordName);
                    File dataFile = new File(soundsPath, "fa" + ".mp3");

                    if (language.equals("fa")) {
                        String persianWords = String.format("%s.%s/%s/%s/", unzipPath, "data", "animals", wordName);
                        dataFile = new File(persianWords, "fa" + ".mp3");
                    } else if (language.equals("en")) {
                        String englishWords = String.format("%s.%s/%s/%s/", unzipPath, "data", "animals", wordName);
                        dataFile = new File(englishWords, "en" + ".mp3");
                    }

                    mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();

                    if (dataFile.exists() && !speechIsOff) {

                        try {
                            mediaPlayer.setDataSource(dataFile.getAbsolutePath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        try {
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        } catch (IOException | IllegalStateException e) {
                            e.printStackTrace();

                        }
                    }


                    // Holds the label as displayed, so in "en" mode it is the English word.
                    currentFaWord = ((TextView) v).getText().toString();
                    Bundle bundle = new Bundle();
                    // The picture screen receives the word's folder name under "animal" and the
                    // shown label under "animalFaWord".
                    bundle.putString("animal", wordName);
                    bundle.putString("animalFaWord", currentFaWord);
                    detailPictures.putExtras(bundle);
                    startActivity(detailPictures);
                }
            });
            // Label text follows the language extra; the English word also serves as the file
            // name.
            if (language.equals("fa")) {
                txtWord.setText(words.get(i).getFaWord());
            } else if (language.equals("en")) {
                txtWord.setText(words.get(i).getEnWord());

            }


        }
    }

    /**
     * Builds the path only and doesn't check that the file exists; for a word named cat it is
     * unzipPath followed by .data/animals/cat/cat.png.
     */
    public String getImage(String englishName) {

        String dataPath = String.format("%s.%s/%s/%s/", unzipPath, "data",
                "animals", englishName);

        File dataFile = new File(dataPath, englishName + ".png");

        return dataFile.getAbsolutePath();

    }

    /**
     * Slides the view 25 pixels right and back over 1.5 seconds, starting after a half-second
     * delay.
     */
    private void doBounceAnimation(View targetView) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(targetView, "translationX",
                0, 25, 0);
        animator.setStartDelay(500);
        animator.setDuration(1500);
        animator.start();

    }


    /**
     * Activity-level handler for touches that no child view consumed; it follows the same swipe
     * logic as the pictures but treats the ends differently.
     */
    @Override
    public boolean onTouchEvent(MotionEvent touchEvent) {

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        switch (touchEvent.getAction()) {
            // when user first touches the screen we get the x coordinate
            case MotionEvent.ACTION_DOWN: {
                lastX = touchEvent.getX();
                break;
            }
            case MotionEvent.ACTION_UP: {
                float currentX = touchEvent.getX();

                // if left to right swipe on screen
                if (lastX < currentX) {
                    // if the first screen is shown
                    // make the second screen the current screen
                    if (viewFlipper.getDisplayedChild() == 0) {


                        viewFlipper.setDisplayedChild(1);

                        break;
                    }


                    // set the required Animation type to ViewFlipper
                    // The Next screen will come in form Left and current Screen will go OUT from Right
                    viewFlipper.setInAnimation(this, R.anim.in_from_left);
                    viewFlipper.setOutAnimation(this, R.anim.out_to_right);
                    viewFlipper.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {


                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    // Show the Next page
                    viewFlipper.showNext();
                }

                // if right to left swipe on screen
                if (lastX > currentX)

                {
                    // if the second screen is shown
                    // make the FIRST screen the current screen
                    if (viewFlipper.getDisplayedChild() == 1) {
                        boolean isPurchased = preferences.getBoolean("isPurchased", false);
                        if (!isPurchased) {
                            boolean isBazaarInstalled = isPackageInstalled("com.farsitel.bazaar", getPackageManager());
                            if (isBazaarInstalled) {
                                Intent buy = new Intent(MainActivity.this, BuyMyGeniusKidActivity.class);
                                startActivity(buy);
                            } else {
                                Toast.makeText(MainActivity.this, "لطفا بازار را نصب کنید", Toast.LENGTH_LONG).show();
                            }
                        }

                        viewFlipper.setDisplayedChild(0);
                        break;
                    }

                    // set the required Animation type to ViewFlipper
                    // The Next screen will come in form Right and current Screen will go OUT from Left
                    viewFlipper.setInAnimation(this, R.anim.in_from_right);
                    viewFlipper.setOutAnimation(this, R.anim.out_to_left);
                    viewFlipper.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    // Show The Previous Screen
                    viewFlipper.showPrevious();
                }
                break;
            }
        }
        // Always false, so the event is reported as not handled.
        return false;
    }


    /**
     * Reads the whole word file into a string: unzipPath followed by .data/words.json when
     * isPurchased is true, else .data/incomplete.json.
     */
    public String loadJSONFromExternalStorage() {
        String json = null;
        try {

            String dataPath = String.format("%s.%s/", unzipPath, "data");
            File dataProJsonPath;
            boolean isPurchased = preferences.getBoolean("isPurchased", false);
            if (isPurchased) {
                dataProJsonPath = new File(dataPath, "words");
            } else {
                dataProJsonPath = new File(dataPath, "incomplete");
            }
            //load json file into a stream and read to Json String
            InputStream is = new FileInputStream(dataProJsonPath + ".json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            // Decoded as UTF-8 so the Persian text in the file is kept.
            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return "";// read as no text, which the parser rejects as it does a malformed file
        }
        return json;
    }

    /**
     * Expects an object whose "words" array holds objects with string fields "id", "fa" and "en",
     * and adds one Word per entry.
     */
    private void readWordsJson() {
        try {
            JSONObject jsonObject = new JSONObject(loadJSONFromExternalStorage());
            JSONArray wordsArray = jsonObject.getJSONArray("words");
            for (int i = 0; i < wordsArray.length(); i++) {
                JSONObject o = wordsArray.getJSONObject(i);
                String id = o.getString("id");
                String fa = o.getString("fa");
                // A missing key throws JSONException, which ends the loop; entries added before it
                // stay in the list.
                String en = o.getString("en");

                Word word = new Word(id, fa, en);
                words.add(word);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the package exists and is enabled; an unknown package name gives false.
     */
    public boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return packageManager.getApplicationInfo(packagename, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
