package com.ixvavo.mygeniuskidfruits;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.IntFunction;

//  starts the app as a user does, home screen first, and plays its games through their own views
final class AppTestSupport {

    private AppTestSupport() {
    }

//  the host's media player plays any source for an hour: shorter looping sounds flood the looper with events
    static void prepareHost() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
    }

    static ActivityController<HomeActivity> startHome() {
        prepareHost();
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    static ActivityController<HomeActivity> startHomeWithData() {
        // The permission is granted up front, so the home screen extracts at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<HomeActivity> home = startHome();
        // An enabled farmpart marks extraction as done.
        idleUntil(() -> home.get().farmpart.isEnabled());
        return home;
    }

//  runs the main looper, with background work and the clock going on, until the condition holds
    static void idleUntil(BooleanSupplier condition) {
        // Thirty seconds of real time. Each round moves the looper clock on by 10 ms, and yield
        // lets background threads progress.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("waited in vain", System.currentTimeMillis() < end);
            runFor(10);
            Thread.yield();
        }
    }

    static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T startNext(Activity from) {
        // getNextStartedActivity consumes the intent, so each call opens the next one started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

//  as Robolectric's package manager would have it after a user installed Cafe Bazaar
    static void installBazaar() {
        PackageInfo bazaar = new PackageInfo();
        bazaar.packageName = "com.farsitel.bazaar";
        bazaar.applicationInfo = new ApplicationInfo();
        bazaar.applicationInfo.packageName = bazaar.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(bazaar);
    }

//  the settings button asks "a+b چند میشه؟"; answer gets a+b and gives what the parent types
    static void answerParentsSum(HomeActivity home, IntFunction<String> answer) {
        home.setting.performClick();
        Dialog sum = ShadowDialog.getLatestDialog();
        // Splitting on '+' or space gives the two numbers first. For example, "3+4 چند میشه؟"
        // gives 3 and 4, and answer gets 7.
        String[] terms = ((TextView) sum.findViewById(R.id.randomSecurityQuestion)).getText().toString().split("[+ ]");
        ((EditText) sum.findViewById(R.id.securityQuestionAnswer))
                .setText(answer.apply(Integer.parseInt(terms[0]) + Integer.parseInt(terms[1])));
        sum.findViewById(R.id.securityAnswerCheck).performClick();
    }

    static SettingActivity openSettings(HomeActivity home) {
        answerParentsSum(home, String::valueOf);
        return startNext(home);
    }

//  the catch game never stops, so its frames must come only as the test moves the clock on
    static CatchTheObjectActivity startCatchGame(HomeActivity home) {
        // Frames are paused, so the falling pictures move only as runFor advances the clock.
        ShadowChoreographer.setPaused(true);
        home.boatpart.performClick();
        CatchTheObjectActivity game = startNext(home);
        // 500 ms lets the game lay out and start its first round.
        runFor(500);
        return game;
    }

//  one touch of a game's button
    static void press(View button) {
        // Only ACTION_DOWN is sent; the game's buttons act on it.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
    }

//  a swipe across the screen, as the activity's own onTouchEvent gets it
    static void swipe(Activity activity, float fromX, float toX) {
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 10, 0));
    }

//  the quiz speaks the word it asks: the answer whose word sound plays is the right one
    static void answerQuiz(QuestionActivity quiz, boolean right) {
        // The tag of the first answer names its word folder, whose "<language>.mp3" is the asked
        // sound.
        File asked = new File(quiz.unzipPath + ".data/animals/" + quiz.imgAnswerWord1.getTag(), quiz.language + ".mp3");
        boolean firstIsAsked = DataSource.toDataSource(asked.getAbsolutePath())
                .equals(shadowOf(quiz.mediaPlayerQuestionAct).getDataSource());
        ImageView answer = firstIsAsked == right ? quiz.imgAnswerWord1 : quiz.imgAnswerWord2;
        answer.performClick();
        // 5000 ms lets the answer take effect and the next question come.
        runFor(5000);
    }

//  with the game's buttons, brings the catcher under the first falling picture of another word than the one shown
//  (when one falls in this round: the first answer never does), then under each picture of the word shown, and
//  out of the way of the others, until the words run out and the game asks again
    static void playCatchToTheEnd(CatchTheObjectActivity game) {
        long end = System.currentTimeMillis() + 120000;
        while (!(ShadowDialog.getLatestDialog() instanceof AlertDialog)) {
            assertTrue("played in vain", System.currentTimeMillis() < end);
            String shown = game.currentWord.getEnWord();
            // skip(1) leaves out the first answer, which never falls.
            boolean wrongOneFalls = game.currentAnswers.stream().skip(1).anyMatch(word -> !word.getEnWord().equals(shown));
            // The shown word's pictures are caught once a wrong one was, or when none falls. Only
            // one wrong picture is caught per game, which gives exactly one wrong answer.
            boolean catchIt = shown.equals(game.answerButton.getTag())
                    ? CatchTheObjectActivity.wrong > 0 || !wrongOneFalls : CatchTheObjectActivity.wrong == 0;
            float picture = game.answerButton.getX() + game.answerButton.getWidth() / 2f;
            float half = game.wordTaker.getWidth() / 2f;
            // To dodge, the catcher goes to the edge away from the picture: leftmost (center at
            // half) or rightmost (maxDistance + half).
            float target = catchIt ? picture : picture > game.deviceWidth / 2f ? half : game.maxDistance + half;
            // Each press moves 35, so within 35 is as close as presses get. 60 presses bound one
            // round.
            for (int i = 0; i < 60; i++) {
                float offset = target - (game.layoutParams.leftMargin + half);
                if (Math.abs(offset) <= 35) {
                    break;
                }
                press(offset > 0 ? game.right : game.left);
            }
            // The pictures fall 200 ms between moves.
            runFor(200);
        }
    }
}
