/*
 * Plays each game the way a user reaches it. Every test starts the home screen with storage
 * granted, waits until the word cards are enabled (which shows extraction has finished), clicks a
 * game's entry and builds the activity that entry started. The tests then check views, sounds,
 * counters and end-of-game dialogs. Some tests delete extracted files first to see how a game
 * copes when its data is gone. The two catch-game tests fix the screen size with a qualifier so
 * the margin and pixel values they check stay the same.
 */
package com.ixvavo.mygeniuskidfruits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

//  each game as HomeActivity starts it, on the data it extracts (incomplete.json: apple, banana, orange)
@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    @Test
    public void wordCardsShowEachWordAndFlipPlayAndOpenTheRealPictures() {
        HomeActivity home = AppTestSupport.startHomeWithData().get();
        home.farmpart.performClick();
        MainActivity cards = AppTestSupport.startNext(home);

        ViewFlipper flipper = cards.findViewById(R.id.view_flipper);
        assertEquals(3, flipper.getChildCount());
        // Child 1 is the second card, banana.
        TextView word = flipper.getChildAt(1).findViewById(R.id.txtWord);
        assertEquals("موز", word.getText().toString());
        ImageView picture = flipper.getChildAt(1).findViewById(R.id.imgWord);
        assertNotNull(picture.getDrawable());

        // A swipe from x 100 to x 300 moves the flipper from card 0 to card 1.
        AppTestSupport.swipe(cards, 100, 300);
        assertEquals(1, flipper.getDisplayedChild());

        picture.performClick();
        // The card sound is fa.mp3 in the word's folder, because Farsi is the home screen's
        // default language.
        File sound = new File(cards.unzipPath + ".data/animals/banana/fa.mp3");
        assertEquals(DataSource.toDataSource(sound.getAbsolutePath()), shadowOf(cards.mediaPlayer).getDataSource());
        assertTrue(cards.mediaPlayer.isPlaying());
        // The sound file is deleted before the second click, so that click is checked with the
        // file gone: it must leave the player not playing.
        assertTrue(sound.delete());
        picture.performClick();
        assertFalse(cards.mediaPlayer.isPlaying());

        // Clicking the word text starts AnimalRealPicturesActivity for the same word.
        word.performClick();
        AnimalRealPicturesActivity realPictures = AppTestSupport.startNext(cards);
        assertEquals("موز", ((TextView) realPictures.findViewById(R.id.animalWord)).getText().toString());
        // realPicture2 is the third photo view, so a drawable there means 2.jpg in banana's folder
        // was decoded.
        assertNotNull(((ImageView) realPictures.findViewById(R.id.realPicture2)).getDrawable());
    }

//  the host then fails, as a phone does, to prepare a player whose source could not be set
    @Test
    public void wordCardsStaySilentWhenAWordSoundCannotBeOpened() {
        HomeActivity home = AppTestSupport.startHomeWithData().get();
        home.farmpart.performClick();
        MainActivity cards = AppTestSupport.startNext(home);
        File sound = new File(cards.unzipPath + ".data/animals/apple/fa.mp3");
        // Registers an IOException for apple's sound path, so setting that file as the player's
        // source fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(sound.getAbsolutePath()), new IOException("unreadable"));
        // The property is set only for this test and is cleared in the finally block, so later
        // tests run with the host's default behavior.
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
        try {
            View card = ((ViewFlipper) cards.findViewById(R.id.view_flipper)).getChildAt(0);
            // Card 0 is apple. Neither a picture click nor a word-text click on it may start the
            // player.
            card.findViewById(R.id.imgWord).performClick();
            assertFalse(cards.mediaPlayer.isPlaying());
            card.findViewById(R.id.txtWord).performClick();
            assertFalse(cards.mediaPlayer.isPlaying());
        } finally {
            System.clearProperty("robolectric.shadowMediaPlayer.invalidStateBehavior");
        }
    }

    @Test
    public void gamesWithoutTheirWordFileSayItAndCloseWhereCardsShowNone() {
        HomeActivity home = AppTestSupport.startHomeWithData().get();
        // Deleting incomplete.json after extraction leaves every game without its word list.
        assertTrue(new File(home.unzipPath + ".data/incomplete.json").delete());

        home.farmpart.performClick();
        MainActivity cards = AppTestSupport.startNext(home);
        // The word cards open empty instead of closing.
        assertEquals(0, ((ViewFlipper) cards.findViewById(R.id.view_flipper)).getChildCount());

        home.homepart.performClick();
        QuestionActivity quiz = AppTestSupport.startNext(home);
        assertEquals("داده های بازی خوانده نشد", ShadowToast.getTextOfLatestToast());
        assertTrue(quiz.isFinishing());

        home.boatpart.performClick();
        // The toast record is reset first, so the next assertion cannot pass on the quiz's earlier
        // toast.
        ShadowToast.reset();
        CatchTheObjectActivity game = AppTestSupport.startNext(home);
        assertEquals("داده های بازی خوانده نشد", ShadowToast.getTextOfLatestToast());
        assertTrue(game.isFinishing());
    }

    @Test
    public void quizCountsRightAndWrongAnswersThenAsksToPlayAgainAndNoReturnsHome() {
        HomeActivity home = AppTestSupport.startHomeWithData().get();
        home.homepart.performClick();
        QuestionActivity quiz = AppTestSupport.startNext(home);

        // answerQuiz runs five seconds of clock after each click so the quiz can move to its next
        // question.
        AppTestSupport.answerQuiz(quiz, true);
        assertEquals("1", quiz.correctTxt.getText().toString());
        AppTestSupport.answerQuiz(quiz, false);
        assertEquals("1", quiz.wrongTxt.getText().toString());

        // Without the purchase flag, the play-again dialog is already showing after these two
        // answers.
        AlertDialog playAgain = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(playAgain.isShowing());
        // The negative button starts HomeActivity and finishes the quiz.
        playAgain.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.runFor(100);
        assertEquals(HomeActivity.class.getName(), shadowOf(quiz).getNextStartedActivity().getComponent().getClassName());
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void quizStartsOverOnYesWhenBoughtOrClosesWhenItsWordsAreGone() {
        // commit() writes the flag synchronously, so it is stored before the home screen starts.
        // With it set, the quiz asks seven questions before the play-again dialog.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isPurchased", true).commit();
        HomeActivity home = AppTestSupport.startHomeWithData().get();
        home.homepart.performClick();
        QuestionActivity quiz = AppTestSupport.startNext(home);

        for (int i = 0; i < 7; i++) {
            AppTestSupport.answerQuiz(quiz, true);
        }
        assertEquals("7", quiz.correctTxt.getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.runFor(100);
        // Yes resets the right-answer count to 0 and keeps the quiz open for a new round.
        assertEquals("0", quiz.correctTxt.getText().toString());
        assertFalse(quiz.isFinishing());
        AppTestSupport.answerQuiz(quiz, true);
        assertEquals("1", quiz.correctTxt.getText().toString());

        for (int i = 0; i < 6; i++) {
            AppTestSupport.answerQuiz(quiz, true);
        }
        // words.json is deleted before Yes, so the restart finds no word list and must show the
        // failure toast and finish.
        assertTrue(new File(quiz.unzipPath + ".data/words.json").delete());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.runFor(100);
        assertEquals("داده های بازی خوانده نشد", ShadowToast.getTextOfLatestToast());
        assertTrue(quiz.isFinishing());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void catcherMovesWithButtonsAndSwipes() {
        HomeActivity home = AppTestSupport.startHomeWithData().get();
        CatchTheObjectActivity game = AppTestSupport.startCatchGame(home);
        // The question text is the current word's Farsi form.
        assertEquals(game.currentWord.getFaWord(), ((TextView) game.findViewById(R.id.questionTv)).getText().toString());

        int start = game.layoutParams.leftMargin;
        AppTestSupport.press(game.right);
        // One press of the right button moves the catcher's left margin by 35 pixels, and one
        // press of the left button undoes it.
        assertEquals(start + 35, game.layoutParams.leftMargin);
        AppTestSupport.press(game.left);
        assertEquals(start, game.layoutParams.leftMargin);

        AppTestSupport.swipe(game, 100, 300);
        // A 200-pixel swipe moves the catcher 50 pixels, which is neither the swipe length nor a
        // button step.
        assertEquals(start + 50, game.layoutParams.leftMargin);

        AppTestSupport.runFor(1000);
        // Frames are paused until the clock moves, so this one second is what moves the current
        // column down from its start.
        assertTrue(game.currentColumn.getTranslationY() > 0);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void catchingCountsRightAndWrongPicturesThenPlayingAgainOpensThePurchase() {
        // Bazaar is installed in the host before the game, because the last step of this test
        // opens the purchase screen.
        AppTestSupport.installBazaar();
        HomeActivity home = AppTestSupport.startHomeWithData().get();
        CatchTheObjectActivity game = AppTestSupport.startCatchGame(home);

        AppTestSupport.playCatchToTheEnd(game);
        // playCatchToTheEnd catches each picture of the shown word and only one wrong picture, so
        // the counters end at 3 and 1.
        assertEquals("3", game.correctTxt.getText().toString());
        assertEquals("1", game.wrongTxt.getText().toString());
        AlertDialog playAgain = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(playAgain.isShowing());

        // With isPurchased unset in this test, Yes starts BuyMyGeniusKidActivity instead of a new
        // round.
        playAgain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.runFor(100);
        assertEquals(BuyMyGeniusKidActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}
