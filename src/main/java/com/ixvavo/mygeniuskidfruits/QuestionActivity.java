/*
 * Runs a two-choice picture quiz. Words come from a JSON file on external storage: one is drawn as
 * the question and another as the distractor, and their images and a spoken prompt are loaded from
 * per-word folders. Both answer images share the same scoring flow, which updates the static
 * counters, plays feedback and, after a delay, slides the images out; the end of the left
 * slide-out asks the next question. Each question removes its word from wordsJsonArray, so when
 * fewer than two words remain, resetMethod shows a replay dialog whose listener rereads the file
 * and zeroes the score. Music and speech volumes follow two flags in the "MYGENIUSKIDPREFS"
 * preferences.
 */
package com.ixvavo.mygeniuskidfruits;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionActivity extends AppCompatActivity {

    /**
     * Default preferences; its isPurchased flag picks words.json or incomplete.json and decides
     * whether the replay dialog's positive button leaves for the purchase screen.
     */
    SharedPreferences preferences;

    /**
     * Shared by both buttons of the replay dialog built in resetMethod; it is assigned in onCreate
     * after the first createQuestion call.
     */
    DialogInterface.OnClickListener dialogClickListener;

    TextView wrongTxt, correctTxt;
    /**
     * Static, so every instance of the activity shares these counters; onCreate and the replay
     * dialog set them back to 0.
     */
    static int correct;
    static int wrong;

    ImageView imgQuestionWord;
    ImageView imgAnswerWord1;
    ImageView imgAnswerWord2;
    /**
     * Answer images carry a tag equal to either questionWord's or wrongAnswerWord's English word,
     * and the click listeners score by comparing against those two.
     */
    private Word questionWord;
    private Word wrongAnswerWord;
    /**
     * Words not yet asked; readRandomQuestion replaces it with a copy lacking the drawn entry, and
     * a failed read leaves it as an empty array.
     */
    JSONArray wordsJsonArray;
    /**
     * Base folder; the game files sit one level deeper, under unzipPath + ".data/", so
     * "<storage>/<package>/data/" leads to "<storage>/<package>/data/.data/".
     */
    String unzipPath;

    /**
     * Index 0 is imgAnswerWord1 and index 1 is imgAnswerWord2; readAndSetQuestionAndAnswerImages
     * relies on this order when it places the correct answer.
     */
    ArrayList<ImageView> imgAnswersList = new ArrayList<>();

    Animation sadAnim, happyAnim;
    Animation shack;
    ImageView wrongIcon;
    ImageView correctIcon;

    SharedPreferences settings;
    String language;

    MediaPlayer mediaPlayerGame;
    /**
     * mediaPlayer plays the correct and wrong feedback, mediaPlayerDobare plays the replay prompt,
     * and mediaPlayerQuestionAct speaks the question word; each is released and replaced before it
     * plays a new file.
     */
    MediaPlayer mediaPlayer = new MediaPlayer(), mediaPlayerDobare = new MediaPlayer(), mediaPlayerQuestionAct = new MediaPlayer();

    /**
     * Mirrors of the preference flags; speechIsOff is checked before any speech or feedback file
     * is started.
     */
    boolean speechIsOff = false, musicIsOff = false;

    @Override
    protected void onResume() {

        // The flags are read again on each resume, so a setting changed while the activity was
        // hidden takes effect here.
        if (settings.getBoolean("isMusicVoiceOff", false)) {
            mediaPlayerGame.setVolume(0, 0);
            musicIsOff = true;
        } else {
            musicIsOff = false;
            mediaPlayerGame.setVolume(1, 1);

        }

        if (settings.getBoolean("isSpeechVoiceOff", false)) {
            speechIsOff = true;
            mediaPlayerQuestionAct.setVolume(0, 0);
            mediaPlayer.setVolume(0, 0);

        } else {
            speechIsOff = false;
            mediaPlayerQuestionAct.setVolume(1, 1);
            mediaPlayer.setVolume(1, 1);
        }
        super.onResume();
        // onPause and onStop stop the music player, and a stopped MediaPlayer cannot start again
        // without being prepared, so it is released and a new looping player is created instead.
        if (!mediaPlayerGame.isPlaying() && !musicIsOff) {
            mediaPlayerGame.release();
            mediaPlayerGame = MediaPlayer.create(QuestionActivity.this, R.raw.game);
            mediaPlayerGame.start();
            mediaPlayerGame.setLooping(true);
        }
    }

    @Override
    protected void onStop() {
        // Stops the music, the question speech and the replay prompt; the feedback player is not
        // stopped here.
        mediaPlayerGame.stop();
        mediaPlayerQuestionAct.stop();
        mediaPlayerDobare.stop();
        super.onStop();
    }

    @Override
    protected void onPause() {
        mediaPlayerGame.stop();
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        // Sound flags live in this named store, while the purchase flag lives in the default
        // preferences below.
        settings = getSharedPreferences("MYGENIUSKIDPREFS", Context.MODE_PRIVATE);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The caller must pass extras with "language"; "fa" or "en" selects the spoken file, and
        // any other value keeps the "fa.mp3" default.
        language = bundle.getString("language");

        // Music starts at default volume and is muted right after when the flag is set.
        mediaPlayerGame = MediaPlayer.create(QuestionActivity.this, R.raw.game);
        mediaPlayerGame.start();
        mediaPlayerGame.setLooping(true);
        if (settings.getBoolean("isMusicVoiceOff", false)) {
            mediaPlayerGame.setVolume(0, 0);
            musicIsOff = true;
        } else {
            musicIsOff = false;
            mediaPlayerGame.setVolume(1, 1);

        }
        wrongIcon = (ImageView) findViewById(R.id.wrongIcon);
        correctIcon = (ImageView) findViewById(R.id.correctIcon);

        wrongTxt = (TextView) findViewById(R.id.wrongTxt);
        correctTxt = (TextView) findViewById(R.id.correctTxt);

        // Zeroed explicitly because the static counters keep the values from any earlier instance.
        correct = 0;
        wrong = 0;

        correctTxt.setText("0");
        wrongTxt.setText("0");

        imgQuestionWord = (ImageView) findViewById(R.id.imgQuestionWord);
        imgAnswerWord1 = (ImageView) findViewById(R.id.imgAnswerWord1);
        imgAnswerWord2 = (ImageView) findViewById(R.id.imgAnswerWord2);

        imgAnswersList.add(imgAnswerWord1);
        imgAnswersList.add(imgAnswerWord2);

        // Created on the UI thread, so the delayed runnables below touch the views safely.
        final Handler handler = new Handler();

        // The tag decides the outcome. A correct click waits 1 second before the next question,
        // and a wrong click waits 4 seconds so the highlighted right answer stays visible. Both
        // images are disabled meanwhile, so no second click can score during the delay.
        imgAnswerWord1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag().equals(questionWord.getEnWord())) {
                    afarin();
                    correct += 1;
                    imgAnswerWord2.setEnabled(false);
                    imgAnswerWord1.setEnabled(false);
                    correctAnswerEffects();
                    correctTxt.setText(Integer.toString(correct));
                    v.setBackgroundResource(R.drawable.image_correct_answer_border);
                    // Borders and clickability are restored before askNextQuestion starts the
                    // slide-out animations.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imgAnswerWord2.setEnabled(true);
                            imgAnswerWord1.setEnabled(true);
                            imgAnswerWord1.setBackgroundResource(R.drawable.image_border);
                            imgAnswerWord2.setBackgroundResource(R.drawable.image_border);
                            askNextQuestion();
                        }
                    }, 1000);
                } else if (v.getTag().equals(
                        wrongAnswerWord.getEnWord())) {
                    eshtebah();
                    wrong += 1;
                    imgAnswerWord2.setEnabled(false);
                    imgAnswerWord1.setEnabled(false);
                    wrongAnswerEffects();
                    wrongTxt.setText(Integer.toString(wrong));
                    v.setBackgroundResource(R.drawable.image_wrong_answer_border);
                    // With only two images, a wrong click on image 1 means image 2 holds the
                    // question word, so it gets the correct border.
                    imgAnswerWord2.setBackgroundResource(R.drawable.image_correct_answer_border);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imgAnswerWord2.setEnabled(true);
                            imgAnswerWord1.setEnabled(true);
                            imgAnswerWord1.setBackgroundResource(R.drawable.image_border);
                            imgAnswerWord2.setBackgroundResource(R.drawable.image_border);
                            askNextQuestion();
                        }
                    }, 4000);
                }
            }
        });

        // Same flow as the first listener with the images' roles swapped; on a wrong click, image
        // 1 is marked as the right answer.
        imgAnswerWord2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag().equals(questionWord.getEnWord())) {
                    afarin();
                    correct += 1;
                    imgAnswerWord2.setEnabled(false);
                    imgAnswerWord1.setEnabled(false);
                    correctAnswerEffects();
                    correctTxt.setText(Integer.toString(correct));
                    v.setBackgroundResource(R.drawable.image_correct_answer_border);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imgAnswerWord2.setEnabled(true);
                            imgAnswerWord1.setEnabled(true);
                            imgAnswerWord1.setBackgroundResource(R.drawable.image_border);
                            imgAnswerWord2.setBackgroundResource(R.drawable.image_border);
                            askNextQuestion();
                        }
                    }, 1000);
                } else if (v.getTag().equals(
                        wrongAnswerWord.getEnWord())) {
                    eshtebah();
                    wrong += 1;
                    imgAnswerWord2.setEnabled(false);
                    imgAnswerWord1.setEnabled(false);
                    wrongAnswerEffects();
                    wrongTxt.setText(Integer.toString(wrong));
                    v.setBackgroundResource(R.drawable.image_wrong_answer_border);
                    imgAnswerWord1.setBackgroundResource(R.drawable.image_correct_answer_border);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imgAnswerWord2.setEnabled(true);
                            imgAnswerWord1.setEnabled(true);
                            imgAnswerWord1.setBackgroundResource(R.drawable.image_border);
                            imgAnswerWord2.setBackgroundResource(R.drawable.image_border);
                            askNextQuestion();
                        }
                    }, 4000);
                }
            }
        });

        // For example, "<external storage>/<package name>/data/"; all later paths append ".data/"
        // to this.
        unzipPath = String.format("%s/%s/%s/", Environment.getExternalStorageDirectory(), this.getPackageName(), "data");

        // The word list must be loaded before createQuestion, which branches on its length.
        readWordsJson();
        createQuestion();

        dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // When not purchased, the activity is finished and the purchase screen
                        // opens if the store package named in the call is installed and enabled;
                        // otherwise a toast is shown. The steps below run either way.
                        if (!preferences.getBoolean("isPurchased", false)) {
                            finish();
                            if (isPackageInstalled("com.farsitel.bazaar", getPackageManager())) {
                                startActivity(new Intent(QuestionActivity.this, BuyMyGeniusKidActivity.class));
                            } else {
                                // inform "Please install Bazaar"
                                Toast.makeText(QuestionActivity.this, "لطفا بازار را نصب کنید", Toast.LENGTH_LONG).show();
                            }
                        }
                        // The file is reread because earlier questions removed words from the
                        // list, so a replay starts from the full set.
                        readWordsJson();
                        if (wordsJsonArray.length() == 0) {// no words could be read: createQuestion closes the game
                            createQuestion();
                            break;
                        }
                        // Same draw as createQuestion's normal branch, followed by zeroing both
                        // counters and their labels.
                        readRandomQuestion();
                        readRandomWrongAnswer();
                        readAndSetQuestionAndAnswerImages();
                        correct = 0;
                        wrong = 0;
                        wrongTxt.setText("0");
                        correctTxt.setText("0");
                        break;
                    // Returns to HomeActivity and closes the quiz without resetting anything.
                    case DialogInterface.BUTTON_NEGATIVE:
                        // بازگشت به صفحه اول
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                }
            }
        };
    }

    public void wrongAnswerEffects() {

        // Plays the sad animation on the wrong-count label and a shake on the wrong icon, then
        // vibrates.
        sadAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.catched_animal_is_wrong);
        wrongTxt.startAnimation(sadAnim);

        shack = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shack);
        wrongIcon.startAnimation(shack);

        // Get instance of Vibrator from current Context
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

// Vibrate for 200 milliseconds
        v.vibrate(200);
    }

    /**
     * Plays the happy animation on the correct-count label and a shake on the correct icon; unlike
     * the wrong case, there is no vibration.
     */
    public void correctAnswerEffects() {

        happyAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.catched_animal_is_correct);
        correctTxt.startAnimation(happyAnim);

        shack = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shack);
        correctIcon.startAnimation(shack);

    }

    /**
     * Plays "dobare.mp3" from the sounds folder when the file exists, without checking
     * speechIsOff. It then shows a non-cancelable dialog, so the player must pick one of its two
     * buttons.
     */
    public void resetMethod() {

        String soundsPath = String.format("%s.%s/%s/", unzipPath, "data", "sounds");
        File soundFile = new File(soundsPath, "dobare.mp3");

        // The previous player is released before a new one is created, so repeated rounds do not
        // keep old native players alive.
        mediaPlayerDobare.release();
        mediaPlayerDobare = new MediaPlayer();
        if (soundFile.exists()) {
            try {
                mediaPlayerDobare.setDataSource(soundFile.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Kept separate from setDataSource's try; if setDataSource failed, prepare throws
            // IllegalStateException, which is caught here.
            try {
                mediaPlayerDobare.prepare();
                mediaPlayerDobare.start();
            } catch (IOException | IllegalStateException e) {
                e.printStackTrace();
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(QuestionActivity.this);
        builder.setCancelable(false);
        builder.setMessage("می خوای دوباره بازی کنی؟")
                .setPositiveButton("آره", dialogClickListener)
                .setNegativeButton("نه", dialogClickListener).show();

    }


    /**
     * Slides both answers out. Only the left animation's end triggers createQuestion, so the next
     * question loads once image 1 has left; the right listener does nothing.
     */
    private void askNextQuestion() {

        Animation imgLeftAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_go_out_left);
        Animation imgRightAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_go_out_right);
        imgAnswerWord1.startAnimation(imgLeftAnim);
        imgAnswerWord2.startAnimation(imgRightAnim);

        imgLeftAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                createQuestion();
            }
        });

        imgRightAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

    }

    /**
     * Three cases by remaining words. With none, it shows a toast and finishes. With one, the
     * round is over and the replay dialog opens. With two or more, a new question is drawn.
     * Example: starting with 5 words, questions are asked at 5, 4, 3 and 2 remaining, and the
     * fifth call sees 1 and calls resetMethod.
     */
    private void createQuestion() {

        if (wordsJsonArray.length() == 0) {// no words could be read: there is nothing to ask
            Toast.makeText(this, "داده های بازی خوانده نشد", Toast.LENGTH_LONG).show();
            mediaPlayerGame.stop();
            finish();
        } else if (wordsJsonArray.length() < 2) {
            resetMethod();
        } else {
            readRandomQuestion();
            readRandomWrongAnswer();
            readAndSetQuestionAndAnswerImages();
        }
    }

    /**
     * Needs questionWord and wrongAnswerWord already drawn. correctAnswerIndex (0 or 1) picks the
     * slot for the right answer, and pictureNumber (0 to 2) picks "0.jpg", "1.jpg" or "2.jpg";
     * both answers use the same number.
     */
    private void readAndSetQuestionAndAnswerImages() {

        Random random = new Random();
        int correctAnswerIndex = random.nextInt(2);
        int pictureNumber = random.nextInt(3);

        // The question picture is "<en>/<en>.png" inside the word's folder, separate from the
        // numbered answer pictures.
        imgQuestionWord.setImageBitmap(readQuestionWordImage(questionWord.getEnWord(), questionWord.getEnWord(), ".png"));

        // For example, ".../data/.data/animals/<en word>/", holding that word's images and its
        // "fa.mp3" and "en.mp3".
        String soundsPath = String.format("%s.%s/%s/%s/", unzipPath, "data", "animals", questionWord.getEnWord());
        File soundFile = new File(soundsPath, "fa.mp3");

        if (language.equals("fa")) {
            soundFile = new File(soundsPath, "fa.mp3");
        } else if (language.equals("en")) {
            soundFile = new File(soundsPath, "en.mp3");
        }

        // The volume set in onResume applies to the old instance, which is released here; the
        // fresh player has default volume, so the speechIsOff check below is what keeps speech
        // silent.
        mediaPlayerQuestionAct.release();
        mediaPlayerQuestionAct = new MediaPlayer();
        if (soundFile.exists() && !speechIsOff) {
            try {
                mediaPlayerQuestionAct.setDataSource(soundFile.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                mediaPlayerQuestionAct.prepare();
                mediaPlayerQuestionAct.start();
            } catch (IOException | IllegalStateException e) {
                e.printStackTrace();
            }
        }

        // The tag set here is what the click listeners compare with questionWord's English word.
        imgAnswersList.get(correctAnswerIndex).setImageBitmap(readQuestionWordImage(Integer.toString(pictureNumber), questionWord.getEnWord(), ".jpg"));
        imgAnswersList.get(correctAnswerIndex).setTag(questionWord.getEnWord());
        if (correctAnswerIndex == 0) {
            imgAnswersList.get(1).setImageBitmap(readQuestionWordImage(Integer.toString(pictureNumber), wrongAnswerWord.getEnWord(), ".jpg"));
            imgAnswersList.get(1).setTag(wrongAnswerWord.getEnWord());
        } else {
            imgAnswersList.get(0).setImageBitmap(readQuestionWordImage(Integer.toString(pictureNumber), wrongAnswerWord.getEnWord(), ".jpg"));
            imgAnswersList.get(0).setTag(wrongAnswerWord.getEnWord());
        }

        // Slides the new answers in from the sides, mirroring the slide-out in askNextQuestion.
        Animation imgLeftAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_come_from_left);
        imgAnswerWord1.startAnimation(imgLeftAnim);

        Animation imgRightAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_come_from_right);
        imgAnswerWord2.startAnimation(imgRightAnim);

    }

    /**
     * Reads "words.json" when purchased and "incomplete.json" otherwise, decoding it as UTF-8. The
     * buffer is sized by available() and filled with a single read.
     */
    public String loadJSONFromExternalStorage() {
        String json = null;

        try {
            String dataPath = String.format("%s.%s/", unzipPath, "data");
            File fileName;
            if (preferences.getBoolean("isPurchased", false)) {
                fileName = new File(dataPath, "words");
            } else {
                fileName = new File(dataPath, "incomplete");
            }
            // Adding ".json" to the File's path string gives the full file name, for example
            // ".../.data/words.json".
            FileInputStream is = new FileInputStream(fileName + ".json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return "";// read as no text, which the parser rejects as it does a malformed file
        }
        return json;
    }

    /**
     * Expects a top-level object with a "words" array of objects that have "id", "fa" and "en".
     * Any parse failure, including the empty string from a failed read, gives an empty array, and
     * createQuestion then closes the game.
     */
    private void readWordsJson() {

        JSONObject obj;

        try {
            obj = new JSONObject(loadJSONFromExternalStorage());
            wordsJsonArray = obj.getJSONArray("words");
        } catch (JSONException e) {
            e.printStackTrace();
            wordsJsonArray = new JSONArray();
        }
    }

    /**
     * Only called when the list holds at least one word, since nextInt needs a positive bound.
     * After it returns, the list is one shorter: with 3 entries and index 1 drawn, the new array
     * holds the old entries 0 and 2. If a field is missing, the exception is printed and the list
     * is left unchanged.
     */
    private void readRandomQuestion() {

        try {
            // سوال شما با توجه به تعداد رکورد جیسون
            Random r = new Random();
            int randomNumber = r.nextInt(wordsJsonArray.length());

            JSONObject wordsJsonObjRandomQuestion = wordsJsonArray.getJSONObject(randomNumber);
            String id = wordsJsonObjRandomQuestion.getString("id");

            String fa = wordsJsonObjRandomQuestion.getString("fa");
            String en = wordsJsonObjRandomQuestion.getString("en");

            questionWord = new Word(id, fa, en);

            // ساخت مجدد جیسون بدون سوالی که از آن پرسیدیم
            JSONArray result = new JSONArray();
            for (int i = 0; i < wordsJsonArray.length(); i++) {
                if (i != randomNumber) {
                    try {
                        result.put(wordsJsonArray.get(i));
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            wordsJsonArray = result;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after readRandomQuestion. The drawn question is already gone from the list, so the
     * redraw on an equal id only repeats when another entry shares that id. The distractor is not
     * removed, so it can later become a question.
     */
    private void readRandomWrongAnswer() {

        try {
            // جواب غلط سوال شما با توجه به تعداد رکورد جیسون
            Random r = new Random();
            int randomNumberWrongAnswer = r.nextInt(wordsJsonArray.length());

            JSONObject wordsJsonObjRandomWrongAnswer = wordsJsonArray.getJSONObject(randomNumberWrongAnswer);
            String id = wordsJsonObjRandomWrongAnswer.getString("id");

            String fa = wordsJsonObjRandomWrongAnswer.getString("fa");
            String en = wordsJsonObjRandomWrongAnswer.getString("en");

            wrongAnswerWord = new Word(id, fa, en);

            if (questionWord.getId().equals(wrongAnswerWord.getId())) {
                readRandomWrongAnswer();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads "<name><ext>" from the folder of word key as an ARGB_8888 bitmap; decodeFile returns
     * null when the file is absent or cannot be decoded, which leaves the ImageView blank.
     */
    private Bitmap readQuestionWordImage(String name, String key, String ext) {

        String imagePath = String.format("%s.%s/%s/%s/", unzipPath, "data", "animals", key);
        File imageFile = new File(imagePath, name + ext);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
    }

    /**
     * Picks one of four clips, "0.mp3" to "3.mp3" in sounds/afarin. It shares mediaPlayer with
     * eshtebah, so a new feedback sound replaces any that is still playing.
     */
    public void afarin() {

        String soundsPath = String.format("%s.%s/%s/%s/", unzipPath, "data", "sounds", "afarin");
        Random r = new Random();
        int i = r.nextInt(4);
        File soundFile = new File(soundsPath, Integer.toString(i) + ".mp3");

        mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        if (soundFile.exists() && !speechIsOff) {
            try {
                mediaPlayer.setDataSource(soundFile.getAbsolutePath());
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
     * Picks one of five clips, "0.mp3" to "4.mp3" in sounds/eshtebahe, using the same player
     * replacement as afarin.
     */
    public void eshtebah() {

        String soundsPath = String.format("%s.%s/%s/%s/", unzipPath, "data", "sounds", "eshtebahe");
        Random r = new Random();
        int i = r.nextInt(5);
        File soundFile = new File(soundsPath, Integer.toString(i) + ".mp3");

        mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        if (soundFile.exists() && !speechIsOff) {
            try {
                mediaPlayer.setDataSource(soundFile.getAbsolutePath());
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
     * Returns true only if the package exists and is enabled; a missing package throws
     * NameNotFoundException, which yields false.
     */
    public boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            ApplicationInfo ai = packageManager.getApplicationInfo(packagename, 0);
            return ai.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
