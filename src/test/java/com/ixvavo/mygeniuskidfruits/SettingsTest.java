package com.ixvavo.mygeniuskidfruits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

//  the settings behind the parent's sum, and what they turn off in the home screen and the games
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void onlyTheRightSumOpensTheSettings() {
        HomeActivity home = AppTestSupport.startHomeWithData().get();

        // One more than the right sum, so the answer is wrong by exactly one.
        AppTestSupport.answerParentsSum(home, sum -> String.valueOf(sum + 1));
        assertEquals("جواب وارد شده صحیح نمی باشد", ShadowToast.getTextOfLatestToast());
        // Cleared so the next check can't pass on the toast left by the first wrong answer.
        ShadowToast.reset();
        // Empty input must give the same error, not open the settings.
        AppTestSupport.answerParentsSum(home, sum -> "");
        assertEquals("جواب وارد شده صحیح نمی باشد", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        AppTestSupport.answerParentsSum(home, String::valueOf);
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void musicOffSilencesTheHomeScreenAndTheGamesUntilItIsOnAgain() {
        ActivityController<HomeActivity> controller = AppTestSupport.startHomeWithData();
        HomeActivity home = controller.get();

        AppTestSupport.openSettings(home).findViewById(R.id.musicSwitch).performClick();
        // The switch acts on the home screen only once home comes back through stop and restart.
        controller.pause().stop().restart().start().resume();
        assertFalse(home.mediaPlayer.isPlaying());
        // Volume must be zero as well, not only paused, and the game's player gets the same
        // volume.
        assertEquals(0f, shadowOf(home.mediaPlayer).getLeftVolume(), 0f);
        home.homepart.performClick();
        QuestionActivity quiz = AppTestSupport.startNext(home);
        assertEquals(0f, shadowOf(quiz.mediaPlayerGame).getLeftVolume(), 0f);

        Switch music = AppTestSupport.openSettings(home).findViewById(R.id.musicSwitch);
        // The switch keeps its off state when the settings are opened again.
        assertFalse(music.isChecked());
        music.performClick();
        controller.pause().stop().restart().start().resume();
        assertTrue(home.mediaPlayer.isPlaying());
        home.homepart.performClick();
        quiz = AppTestSupport.startNext(home);
        // Turning music back on restores full volume 1 in the games.
        assertEquals(1f, shadowOf(quiz.mediaPlayerGame).getLeftVolume(), 0f);
    }

    @Test
    public void speechOffKeepsTheWordSoundsFromPlayingUntilItIsOnAgain() {
        HomeActivity home = AppTestSupport.startHomeWithData().get();

        AppTestSupport.openSettings(home).findViewById(R.id.speechSwitch).performClick();
        home.farmpart.performClick();
        MainActivity cards = AppTestSupport.startNext(home);
        cards.findViewById(R.id.imgWord).performClick();
        assertFalse(cards.mediaPlayer.isPlaying());

        // A second click on the same switch turns speech back on.
        AppTestSupport.openSettings(home).findViewById(R.id.speechSwitch).performClick();
        home.farmpart.performClick();
        cards = AppTestSupport.startNext(home);
        cards.findViewById(R.id.imgWord).performClick();
        assertTrue(cards.mediaPlayer.isPlaying());
    }
}
