/*
 * Runs a catching game: a word list read from a JSON file on external storage supplies a question
 * word, whose name is shown and spoken, plus candidate images that fall one at a time down the
 * screen, driven by a ValueAnimator. The player slides a catcher sideways by swiping on it, by
 * touching two side buttons, or by swiping anywhere on the screen; all of these edit the one
 * shared layoutParams leftMargin. On every animation frame the screen positions of the falling
 * image and the catcher are compared. A catch freezes the fall and scores correct or wrong by
 * comparing the image's tag with the current word. After a 4-second pause the game starts a new
 * round, drops the same image again, or offers a replay dialog once the words are used up.
 * readWordsJson must fill the lists before initialise runs, and initialise needs readRandomWords,
 * makeQuestion and makeAnswers in that order, since each reads lists the previous one filled.
 */
package com.ixvavo.mygeniuskidfruits;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatchTheObjectActivity extends AppCompatActivity {
    TextView wrongTxt , correctTxt;
    ImageView wrongIcon , correctIcon;
    boolean itsFirstTime = true;
    int wordTakerPlaceWidth , wordTakerPlaceHeight;
    /**
     * Static, so the score counters are shared by every instance of the activity; onCreate and the
     * replay dialog set them back to zero.
     */
    static int correct = 0;
    static int wrong = 0;
    Button right , left;
    RelativeLayout.LayoutParams layoutParams;
    /**
     * The largest leftMargin the catcher may take; it stays zero until the posted layout runnable
     * in onCreate computes it.
     */
    int maxDistance;
    RelativeLayout relativeLayout;
    Button wordTaker;
    TextView questionTv;
    MediaPlayer mediaPlayer = new MediaPlayer();
    MediaPlayer mediaPlayerQuestion = new MediaPlayer();
    MediaPlayer mediaPlayerDobare = new MediaPlayer();
    int gameSpeed = 6000;
    /**
     * Position in randomAnswerIndex of the next image to drop; makeAnswers advances it and wraps
     * it back to zero.
     */
    int index = 0;
    JSONArray js_words;
    String language;
    Word currentWord;
    int wordTakerWidth  , wordTakerHeight;
    /**
     * Shuffled positions into currentAnswers. With 5 answers it holds a shuffle of 1, 2, 3 and 4,
     * because UniqueRandomNumbers starts counting at 1.
     */
    static ArrayList<Integer> randomAnswerIndex;
    /**
     * Number of random picks readRandomWords adds per round, before makeQuestion appends the
     * question word.
     */
    int randomAnswers = 4;
    RelativeLayout wordTakerContainer;
    ArrayList<Word> words = new ArrayList<>();
    ArrayList<Word> answerWords = new ArrayList<>();
    ArrayList<Word> currentAnswers = new ArrayList<>();
    String unzipPath;
    int deviceHeight, deviceWidth;
    private float lastX;
    ImageView answerButton;
    LinearLayout currentColumn;
    RelativeLayout wordTakerPlace;
    MediaPlayer mediaPlayerGame;
    int answerImageWidth;
    /**
     * Both position arrays are refilled by getLocationOnScreen on every animation frame and read
     * again when a catch is snapped into place.
     */
    int[] answerButtonPosition = {0, 0};
    int[] wordTakerPosition = {0, 0};
    /**
     * Set only by a correct catch; after the pause it decides between starting a new round and
     * dropping the same image again.
     */
    boolean answerIsCorrect = false;
    /**
     * While true, all catcher movement handlers do nothing and the fall is frozen; the delayed
     * runnable in move clears it after 4 seconds.
     */
    boolean animalCatched = false;
    boolean speechIsOff = false;
    boolean musicIsOff = false;
    SharedPreferences settings;
    MediaPlayer mediaPlayerFallOnBoat , mediaPlayerCorrect;
    SharedPreferences preferences;
    Animation happyAnim, sadAnim, shack;
    DialogInterface.OnClickListener dialogClickListener;

    @Override
    protected void onStop() {
        // Only the background music is stopped here; onResume creates it again if it is not
        // playing.
        mediaPlayerGame.stop();
        super.onStop();
    }

    @Override
    protected void onResume() {
        // The stored switches are applied again on every resume, so changes saved elsewhere take
        // effect. Muting sets volume to zero and leaves the players running.
        if (settings.getBoolean("isMusicVoiceOff", false)) {
            mediaPlayerGame.setVolume(0,0);
            mediaPlayerFallOnBoat.setVolume(0,0);
            mediaPlayerCorrect.setVolume(0,0);
            musicIsOff = true;

        }else{
            musicIsOff = false;
            mediaPlayerGame.setVolume(1,1);
            mediaPlayerFallOnBoat.setVolume(1,1);
            mediaPlayerCorrect.setVolume(1,1);
        }
        if (settings.getBoolean("isSpeechVoiceOff", false)) {
            speechIsOff = true;
            mediaPlayerQuestion.setVolume(0,0);
            mediaPlayer.setVolume(0,0);

        }else{
            speechIsOff = false;
            mediaPlayerQuestion.setVolume(1,1);
            mediaPlayer.setVolume(1,1);
        }
        super.onResume();
        // A stopped MediaPlayer cannot start again without being prepared, so the old one is
        // released and MediaPlayer.create returns a new, prepared player.
        if (!mediaPlayerGame.isPlaying() && musicIsOff==false) {
            mediaPlayerGame.release();
            mediaPlayerGame = MediaPlayer.create(this, R.raw.game);
            mediaPlayerGame.start();
            mediaPlayerGame.setLooping(true);
        }
    }

    @Override
    protected void onPause() {
        mediaPlayerGame.stop();
        mediaPlayer.stop();
        mediaPlayerQuestion.stop();

        mediaPlayerDobare.stop();

        // finish here means any pause ends the activity, and the next visit starts with a fresh
        // onCreate.
        finish();
        super.onPause();
    }



    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catch_the_object);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        settings = getSharedPreferences("MYGENIUSKIDPREFS", Context.MODE_PRIVATE);
        // The intent must carry a "language" extra; "fa" and "en" are the values the question and
        // sound choices test for.
        language = getIntent().getExtras().getString("language");

        mediaPlayerGame = MediaPlayer.create(this, R.raw.game);
        mediaPlayerGame.start();
        mediaPlayerGame.setLooping(true);

        if (settings.getBoolean("isMusicVoiceOff", false)) {
            mediaPlayerGame.setVolume(0,0);
            musicIsOff = true;

        }else{
            musicIsOff = false;
            mediaPlayerGame.setVolume(1,1);
        }


        // Base folder of the unpacked content. The other paths append ".data/" to it, for example
        // <external storage>/<package>/data/.data/animals/<name>/.
        unzipPath = String.format("%s/%s/%s/", Environment.getExternalStorageDirectory(), getPackageName(), "data");
        wrongTxt = (TextView)findViewById(R.id.wrongTxt);
        correctTxt = (TextView)findViewById(R.id.correctTxt);
        wrongIcon = (ImageView)findViewById(R.id.wrongIcon);
        correctIcon = (ImageView)findViewById(R.id.correctIcon);
        // The counters are static, so they would keep an earlier session's score unless they are
        // reset here.
        correct = 0; wrong = 0;
        correctTxt.setText("0");wrongTxt.setText("0");
        readWordsJson();
        mediaPlayerFallOnBoat = MediaPlayer.create(this, R.raw.step_stone);
        mediaPlayerCorrect = MediaPlayer.create(this, R.raw.shop_done);

        currentColumn = (LinearLayout)findViewById (R.id.downComingWordContainer);
        wordTakerPlace = (RelativeLayout)findViewById(R.id.wordTakerPlace);
        wordTaker = (Button)findViewById(R.id.wordTaker);
        wordTakerContainer = (RelativeLayout)findViewById(R.id.wordTakerContainer);
        relativeLayout = (RelativeLayout)findViewById(R.id.mainLayout);
        left = (Button)findViewById(R.id.left);
        right = (Button)findViewById(R.id.right);


        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        deviceHeight = dm.heightPixels;
        deviceWidth = dm.widthPixels;

        // This single params object is changed by every movement handler, and each change is
        // applied by calling setLayoutParams on the container.
        layoutParams=(RelativeLayout.LayoutParams)wordTakerContainer.getLayoutParams();

        // Sizes come from the screen width: at 1080 px an image is 216 px wide and the catcher is
        // 432 by 216.
        answerImageWidth = deviceWidth/5;
        wordTakerWidth  = answerImageWidth * 2;
        wordTakerHeight = wordTakerWidth / 2;

        wordTaker.setLayoutParams(new RelativeLayout.LayoutParams(wordTakerWidth
                , wordTakerHeight));

        // A move counts only when it ends more than 50 px from the down point. lastX is not
        // updated during a move, so every later move event beyond that distance steps another 80
        // px. Returning false lets the button's own touch handling still run.
        wordTaker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float currentX = event.getX();
                        if (Math.abs(currentX - lastX) > 50) {
                            if (lastX < currentX) {
                                //right
                                if (!animalCatched) {
                                    if (layoutParams.leftMargin < maxDistance) {
                                        layoutParams.leftMargin = layoutParams.leftMargin + 80;
                                    } else {
                                        // Past the right limit the margin is mirrored back: with
                                        // maxDistance 600 and margin 640 it becomes 560.
                                        layoutParams.leftMargin = maxDistance - (layoutParams.leftMargin - maxDistance);
                                    }
                                    wordTakerContainer.setLayoutParams(layoutParams);
                                }
                            } else if (lastX > currentX) {
                                //left
                                if (!animalCatched) {
                                    if (layoutParams.leftMargin > 0) {
                                        layoutParams.leftMargin = layoutParams.leftMargin - 80;
                                    } else {
                                        // At or below zero the left edge is pinned at 10 px rather
                                        // than clamped to zero.
                                        layoutParams.leftMargin = 10;
                                    }
                                    wordTakerContainer.setLayoutParams(layoutParams);
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:

                        break;
                }
                return false;
            }
        });

        // The view has no size until it has been laid out, so posting waits for a pass. For a 1080
        // px place and a 432 px catcher this centres it at margin 324 and sets maxDistance to 648.
        wordTakerPlace.post(new Runnable() {
            @Override
            public void run() {
                wordTakerPlaceHeight = wordTakerPlace.getHeight();//height is ready
                wordTakerPlaceWidth = wordTakerPlace.getWidth();

                layoutParams.leftMargin = (wordTakerPlaceWidth/2) - (wordTaker.getWidth()/2);
                wordTakerContainer.setLayoutParams(layoutParams);
                maxDistance = wordTakerPlaceWidth - wordTaker.getWidth();
            }
        });

        // Every touch event on this button moves the catcher, down, each move and up alike, so
        // keeping a finger on it moves 35 px per event.
        left.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (!animalCatched) {
                    if (layoutParams.leftMargin > 0) {
                        layoutParams.leftMargin = layoutParams.leftMargin - 35;

                    } else {
                        layoutParams.leftMargin = 10;
                        wordTaker.setLayoutParams(new RelativeLayout.LayoutParams(wordTakerWidth
                                , wordTakerHeight));
                    }
                    wordTakerContainer.setLayoutParams(layoutParams);
                }
                return false;
            }
        });

        right.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (!animalCatched) {
                    if (layoutParams.leftMargin < maxDistance) {
                        layoutParams.leftMargin = layoutParams.leftMargin + 35;

                    } else {
                        layoutParams.leftMargin = maxDistance - (layoutParams.leftMargin - maxDistance);
                        wordTaker.setLayoutParams(new RelativeLayout.LayoutParams(wordTakerWidth
                                , wordTakerHeight));
                    }
                wordTakerContainer.setLayoutParams(layoutParams);
                }
                return false;
            }
        });


        answerButton = (ImageView) findViewById(R.id.wordComingDown);

        // initialise runs before dialogClickListener is assigned, which is safe because only
        // resetMethod uses the listener, at the end of a game.
        initialise();
        dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        // Without the purchase flag the activity finishes and opens the buy screen
                        // when the store package is installed, or shows a toast otherwise. The
                        // reset below still runs in both cases.
                        if (preferences.getBoolean("isPurchased", false) == false) {
                            //here we put exit to bazaar
                            finish();
                            if (isPackageInstalled("com.farsitel.bazaar", getPackageManager())){
                                Intent intent = new Intent(CatchTheObjectActivity.this, BuyMyGeniusKidActivity.class);
                                startActivity(intent);

                            }else{
                                Toast.makeText(CatchTheObjectActivity.this, "لطفا بازار را نصب کنید", Toast.LENGTH_LONG).show();
                            }

                        }
                        correct = 0;
                        wrong = 0;
                        answerIsCorrect = false;
                        // Every list and counter is cleared before the JSON is read again, because
                        // readWordsJson appends to words and initialise appends to currentAnswers.
                        currentAnswers.clear();
                        words.clear();
                        correctTxt.setText("0");wrongTxt.setText("0");
                        readWordsJson();
                        initialise();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                }
            }
        };

    }
    /**
     * Builds a Word from the id, fa and en strings of each entry and appends it to words. A
     * missing key throws JSONException, which is caught and leaves only the entries parsed before
     * it.
     */
    private void readWordsJson() {

        try {
            JSONObject js_big = new JSONObject(loadJSONFromExternalStorage());
            js_words = js_big.getJSONArray("words");


            for(int i=0; i<js_words.length(); i++){
                JSONObject obj = js_words.getJSONObject(i);
                String id = obj.getString("id");
                String fa = obj.getString("fa");
                String en = obj.getString("en");
                Word word = new Word(id, fa, en);
                words.add(word);
            }
            // A shallow copy, so makeQuestion can remove from one list without changing the other.
            // It is assigned only when parsing reaches this point.
            answerWords = (ArrayList<Word>) words.clone();


        } catch (JSONException e) {
            e.printStackTrace();
        }




    }


    private void initialise() {
        if (words.isEmpty()) {// no words could be read: there is nothing to play
            Toast.makeText(this, "داده های بازی خوانده نشد", Toast.LENGTH_LONG).show();
            mediaPlayerGame.stop();
            finish();
            return;
        }
        readRandomWords();
        makeQuestion();
        makeAnswers();
        // On the first round the image has not been measured, so a fixed 300 px margin is
        // reserved: at 1080 px wide the offset falls in 1 to 780. Later rounds use the measured
        // width.
        if (itsFirstTime) {
            itsFirstTime = false;

            Random rnd = new Random();
            int i = rnd.nextInt(deviceWidth - 300) + 1;
            answerButton.setTranslationX(i);
        }else{

            Random rnd = new Random();
            int i = rnd.nextInt((deviceWidth - answerButton.getWidth()) ) + 1;
            answerButton.setTranslationX(i);

        }
        move();

    }

    /**
     * Appends randomAnswers picks drawn with replacement from answerWords, so a word can repeat or
     * be the question word itself. Callers clear currentAnswers first.
     */
    private void readRandomWords() {
        for(int i=0;i<randomAnswers;i++){

            int randomNumber = new Random().nextInt(answerWords.size());

            Word word = answerWords.get(randomNumber);
            currentAnswers.add(word);
        }

    }

    private void makeQuestion() {
        // The question word is picked at random, and the same position is removed below from both
        // words and answerWords so it is not asked again.
        int randomNumber = new Random().nextInt(words.size());
        currentWord = words.get(randomNumber);

        questionTv = (TextView)findViewById(R.id.questionTv);
        // For the word "cat" the sound path is <unzipPath>.data/animals/cat/fa.mp3. Any language
        // other than "en" keeps the fa file.
        String path = String.format("%s.%s/%s/%s/", unzipPath, "data","animals",currentWord.getEnWord());
        File sound = new File(path, "fa.mp3");
        if (language.equals("fa")) {
            sound = new File(path, "fa.mp3");
        }else if(language.equals("en")){
            sound = new File(path, "en.mp3");

        }
        // A released player cannot be reused, so a new one is made for each question; this also
        // cuts off any clip still playing from the last question.
        mediaPlayerQuestion.release();
        mediaPlayerQuestion = new MediaPlayer();
        // If setDataSource fails, the error is logged and prepare then throws
        // IllegalStateException, which the second catch takes.
        if ( sound.exists() && speechIsOff == false) {
            try {
                mediaPlayerQuestion.setDataSource(sound.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                mediaPlayerQuestion.prepare();
                mediaPlayerQuestion.start();
            } catch (IOException | IllegalStateException e) {
                e.printStackTrace();
            }
        }


        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/IRKoodak.ttf");
        questionTv.setTypeface(font);
        if (language.equals("fa")) {
            questionTv.setText(currentWord.getFaWord());
        }else if(language.equals("en")){
            questionTv.setText(currentWord.getEnWord());

        }



        // The question word goes last, so with 4 random picks it sits at position 4 and
        // randomAnswerIndex covers it.
        currentAnswers.add(currentWord);
        words.remove(randomNumber);
        answerWords.remove(randomNumber);

        randomAnswerIndex = UniqueRandomNumbers(currentAnswers.size());
    }

    /**
     * Shows the answer at the next shuffled position. The tag holds its English name, which move
     * compares with currentWord to score a catch.
     */
    private void makeAnswers() {
        answerButton.setTag(currentAnswers.get(randomAnswerIndex.get(index)).getEnWord());
        String path = getImage(currentAnswers.get(randomAnswerIndex.get(index)).getEnWord());

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // decodeFile returns null when the png is missing or unreadable, which leaves the image
        // empty.
        Bitmap bm = BitmapFactory.decodeFile(path, options);
        answerButton.setImageBitmap(bm);
        answerButton.setLayoutParams(new LinearLayout.LayoutParams(answerImageWidth,LinearLayout.LayoutParams.WRAP_CONTENT));
        answerButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Wraps around: with 4 indexes the sequence is 0, 1, 2, 3, 0, and so on.
        index++;
        if(index > randomAnswerIndex.size() - 1){
            index = 0;
        }
    }
    public void move() {
        // One fall animates the column's Y translation from 0 to deviceHeight - 100 over gameSpeed
        // milliseconds.
        final ValueAnimator animation = ValueAnimator.ofFloat(0f, deviceHeight - 100);

        animation.setDuration(gameSpeed);

        animation.start();
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                answerButton.getLocationOnScreen(answerButtonPosition);
                wordTaker.getLocationOnScreen(wordTakerPosition);

                // The catch window opens when the image's bottom reaches the catcher's top and
                // closes once its middle passes it. With image top 1500, height 200 and catcher
                // top 1650: 1700 >= 1650 and 1600 <= 1650, so it is in range. A zero Y reading is
                // skipped.
                if( (answerButtonPosition[1] + answerButton.getHeight() >= wordTakerPosition[1]) && answerButtonPosition[1] != 0 && (answerButtonPosition[1] + answerButton.getHeight()/2 <= wordTakerPosition[1]) ){//whenever answerButton is arrived to catch place!
                    if(animalCatched == false) {
                        // The image must overlap the catcher by more than 100 px on each side.
                        // With the catcher at x 300 and 432 wide, an image at x 250 that is 216
                        // wide passes: 466 > 400 and 250 < 632.
                        if (answerButtonPosition[0] + answerButton.getWidth() > wordTakerPosition[0] + 100 && answerButtonPosition[0] < (wordTakerPosition[0] + wordTaker.getWidth()) - 100  ) {//whenever is in range of catcherPlace
                            mediaPlayerFallOnBoat.start();
                            animalCatched = true;
                            // end() fires onAnimationEnd right away and with animalCatched already
                            // true, so the snap-and-wait branch runs. Any further update is
                            // blocked by the same flag.
                            animation.end();
                            if (answerButton.getTag().equals(currentWord.getEnWord())) {

                                Toast.makeText(getApplicationContext(), "آفرین درسته!", Toast.LENGTH_SHORT).show();

                                afarin();
                                mediaPlayerCorrect.start();
                                answerButton.setTag("");
                                answerIsCorrect = true;
                                answerWords.add(currentWord);//adding catched word back to arrayList
                                correct++;
                                correctTxt.setText(Integer.toString(correct));

                                happyAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.catched_animal_is_correct);
                                correctTxt.startAnimation(happyAnim);
                                //shake animation
                                shack = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shack);
                                correctIcon.startAnimation(shack);
                                //vibration
                                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                v.vibrate(500);//Vibrate for 500 milliseconds

                            } else {
                                Toast.makeText(getApplicationContext(), "اشتباهه، این که " + currentWord.getFaWord() + " نیست", Toast.LENGTH_LONG).show();
                                eshtebah();
                                wrong++;
                                wrongTxt.setText(Integer.toString(wrong));

                                sadAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.catched_animal_is_wrong);
                                wrongTxt.startAnimation(sadAnim);
                                //shake animation
                                shack = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shack);
                                wrongIcon.startAnimation(shack);
                                //vibration
                                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                v.vibrate(200);
                            }
                        }else{
                            Log.i("no", "no");
                        }
                    }
                }

                if(animalCatched == false) {// if catched no need for moving
                    float value = (Float) valueAnimator.getAnimatedValue();
                    currentColumn.setTranslationY(value);

                }

            }
        });
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A missed image is swapped for a new ImageButton holding the next answer, and the
                // fall starts again; move's first frame resets the Y translation to 0.
                if (animalCatched == false ) {
                    currentColumn.removeView(answerButton);
                    answerButton = new ImageButton(getApplicationContext());
                    answerButton.setBackgroundColor(Color.TRANSPARENT);
                    makeAnswers();
                    currentColumn.addView(answerButton);

                    ViewTreeObserver vto = answerButton.getViewTreeObserver();
                    // The new button's width exists only after layout, so the offset is set in a
                    // one-shot listener that removes itself. Its range is 1 to wordTakerPlaceWidth
                    // minus the image width.
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int tempWidth = answerButton.getWidth();
                            answerButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);


                            Random rnd = new Random();
                            int i = rnd.nextInt((wordTakerPlaceWidth - tempWidth) ) + 1;
                            answerButton.setTranslationX(i);
                        }
                    });

                    move();
                }else{
                    // Snaps the caught image onto the catcher, bottom half a catcher height below
                    // its top and centred on it. With catcher top 1650, image height 200 and
                    // catcher height 216, Y is 1558.
                    currentColumn.setTranslationY(wordTakerPosition[1] - answerButton.getHeight() + (wordTakerHeight/2) );
                    answerButton.setTranslationX(wordTakerPosition[0] + wordTaker.getWidth() - (wordTaker.getWidth()/2) - (answerButton.getWidth()/2) );


                    // After 4 seconds the flag is cleared and the column raised. A correct catch
                    // starts a new round while words remain and otherwise offers a replay; a wrong
                    // catch drops the same image again from the top.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            animalCatched = false;
                            currentColumn.setTranslationY(0);
                            if (answerIsCorrect) {

                                if (words.size() > 0) {
                                    answerIsCorrect = false;
                                    // readRandomWords appends, so the previous round's answers
                                    // must be cleared first.
                                    currentAnswers.clear();
                                    initialise();
                                } else {
                                    resetMethod();
                                }

                            } else {
                                move();
                            }
                        }
                    }, 4000);



                }

            }
        });

    }
    /**
     * The purchase flag chooses between words.json and incomplete.json inside <unzipPath>.data/.
     */
    public String loadJSONFromExternalStorage() {
        String json = null;
        try {
            String path = String.format("%s.%s/", unzipPath, "data");
            File file = null;
            if (preferences.getBoolean("isPurchased", false) == true) {
                file = new File(path, "words");
            }else{
                file = new File(path, "incomplete");
            }

            // Concatenating the File with ".json" uses its path string. available() on a file
            // stream gives the bytes left, which here is the whole file, read in one call and
            // decoded as UTF-8.
            InputStream inputStream = new FileInputStream(file + ".json");
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";// read as no text, which the parser rejects as it does a malformed file
        }
        return json;
    }
    /**
     * Builds <unzipPath>.data/animals/<name>/<name>.png without checking that the file exists.
     */
    public  String getImage(String englishName){
        String path = String.format("%s.%s/%s/%s/", unzipPath, "data","animals",englishName);
        File file = new File(path,englishName+".png");
        return file.getAbsolutePath();
    }
    /**
     * Returns count - 1 values, 1 to count - 1, in shuffled order: count 5 might give [3, 1, 4,
     * 2], and count 1 gives an empty list.
     */
    public  ArrayList<Integer>  UniqueRandomNumbers(int count)
    {
        ArrayList<Integer> generated = new ArrayList<Integer>();
        for (int i=1;i<count;i++){
            generated.add(i);
        }
        Collections.shuffle(generated);
        return  generated ;
    }
    /**
     * Plays the dobare clip if it exists, then shows the replay dialog. Both buttons go to
     * dialogClickListener.
     */
    public void resetMethod(){
        String path = String.format("%s.%s/%s/", unzipPath, "data","sounds");
        File sound = new File(path, "dobare.mp3");
        mediaPlayerDobare.release();
        mediaPlayerDobare = new MediaPlayer();
        if ( sound.exists()) {
            try {
                mediaPlayerDobare.setDataSource(sound.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                mediaPlayerDobare.prepare();
                mediaPlayerDobare.start();
            } catch (IOException | IllegalStateException e) {
                e.printStackTrace();
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.setMessage("می خوای دوباره بازی کنی؟").setPositiveButton("آره", dialogClickListener)
                .setNegativeButton("نه", dialogClickListener).show();

    }

    /**
     * Gets touches that no child view consumed. Every move event with any horizontal change steps
     * the catcher 50 px, and up adds one more step. Direction is measured from the down point,
     * since lastX changes only on down.
     */
    @Override
    public boolean onTouchEvent(MotionEvent touchevent) {
        switch (touchevent.getAction())
        {
            // when user first touches the screen we get x coordinate
            case MotionEvent.ACTION_DOWN:
            {
                lastX = touchevent.getX();
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                float currentX = touchevent.getX();

                //right
                if (lastX < currentX)
                {
                    if(animalCatched == false){
                        if(layoutParams.leftMargin<maxDistance){
                            layoutParams.leftMargin = layoutParams.leftMargin +50 ;
                        }else{
                            layoutParams.leftMargin = maxDistance-(layoutParams.leftMargin-maxDistance) ;
                            wordTaker.setLayoutParams(new RelativeLayout.LayoutParams(wordTakerWidth
                                    , wordTakerHeight));
                        }
                        wordTakerContainer.setLayoutParams(layoutParams);
                    }
                }
                //left
                if (lastX > currentX)
                {
                    if(animalCatched == false){
                        if(layoutParams.leftMargin>0){
                            layoutParams.leftMargin = layoutParams.leftMargin-50 ;
                        }else{
                            layoutParams.leftMargin = 10 ;
                            wordTaker.setLayoutParams(new RelativeLayout.LayoutParams(wordTakerWidth
                                    , wordTakerHeight));
                        }
                        wordTakerContainer.setLayoutParams(layoutParams);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {


                float currentX = touchevent.getX();

                //right
                if (lastX < currentX)
                {
                    if(animalCatched == false){
                        if(layoutParams.leftMargin<maxDistance){
                            layoutParams.leftMargin = layoutParams.leftMargin +50 ;
                        }else{
                            layoutParams.leftMargin = maxDistance-(layoutParams.leftMargin-maxDistance) ;
                            wordTaker.setLayoutParams(new RelativeLayout.LayoutParams(wordTakerWidth
                                    , wordTakerHeight));
                        }
                        wordTakerContainer.setLayoutParams(layoutParams);
                    }
                }
                //left
                if (lastX > currentX)
                {
                    if(animalCatched == false){
                        if(layoutParams.leftMargin>0){
                            layoutParams.leftMargin = layoutParams.leftMargin-50 ;
                        }else{
                            layoutParams.leftMargin = 10 ;
                            wordTaker.setLayoutParams(new RelativeLayout.LayoutParams(wordTakerWidth
                                    , wordTakerHeight));
                        }
                        wordTakerContainer.setLayoutParams(layoutParams);
                    }
                }
                break;
            }
        }
        return false;
    }


    /**
     * Picks clip 0 to 6 from sounds/afarin. It shares mediaPlayer with eshtebah, so releasing it
     * cuts off whichever feedback clip was still playing.
     */
    public void afarin(){
        String path = String.format("%s.%s/%s/%s/", unzipPath, "data","sounds","afarin");
        Random rand = new Random();
        int temp = rand.nextInt(7);
        File sound = new File(path, Integer.toString(temp) + ".mp3");
        mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        if ( sound.exists() && speechIsOff == false) {
            try {
                mediaPlayer.setDataSource(sound.getAbsolutePath());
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

    }
    /**
     * Same scheme as afarin, picking clip 0 to 4 from sounds/eshtebahe.
     */
    public void eshtebah(){
        String path = String.format("%s.%s/%s/%s/", unzipPath, "data","sounds","eshtebahe");
        Random rand = new Random();
        int temp = rand.nextInt(5);
        File sound = new File(path, Integer.toString(temp) + ".mp3");
        mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        if ( sound.exists() && speechIsOff == false) {
            try {
                mediaPlayer.setDataSource(sound.getAbsolutePath());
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
    }
    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, giving false.
     * Otherwise the result is the application's enabled flag.
     */
    public boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return packageManager.getApplicationInfo(packagename, 0).enabled;
        }
        catch(PackageManager.NameNotFoundException e) {
            return false;
        }
    }


}
