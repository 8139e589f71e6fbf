/*
 * Drives HomeActivity the way a user does, through its permission prompt, buttons and back key,
 * and checks what it stores on disk or starts. Extraction runs as a real background task. Tests
 * that need the data wait until the word cards are enabled, which happens only once extraction is
 * done.
 */
package com.ixvavo.mygeniuskidfruits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void grantedStorageExtractsTheDataAndEnablesTheWordCards() {
        HomeActivity home = AppTestSupport.startHomeWithData().get();

        // The data lands in <storage>/<package>/data/.data/, the same layout the games build from
        // unzipPath.
        assertTrue(new File(Environment.getExternalStorageDirectory(),
                "com.ixvavo.mygeniuskidfruits/data/.data/words.json").exists());
        assertTrue(home.farmpart.isEnabled());
    }

    @Test
    public void dataIsExtractedAgainAfterTheAppWasClosedWhileExtracting() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An executor that drops every task: the first home screen starts an extraction that never
        // runs, and is then destroyed, as if the app had been closed mid-extraction.
        ShadowPausedAsyncTask.overrideExecutor(neverRun -> { });
        AppTestSupport.startHome().pause().stop().destroy();
        // The real thread pool is restored so the second start can actually extract.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        HomeActivity home = AppTestSupport.startHomeWithData().get();
        // The second start must extract again and must not treat the interrupted first run as
        // finished.
        assertTrue(new File(home.unzipPath + ".data/words.json").exists());
    }

    @Test
    public void deniedStorageOffersToAskAgainOrExit() {
        HomeActivity home = AppTestSupport.startHome().get();
        ShadowActivity.PermissionsRequest firstRequest = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, firstRequest.requestedPermissions[0]);

        // A denial shows a dialog and leaves the word cards disabled.
        home.onRequestPermissionsResult(firstRequest.requestCode, firstRequest.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(home.farmpart.isEnabled());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.runFor(100);
        // Positive asks for the permission again. A request object different from the first one
        // shows a second request was made.
        assertNotSame(firstRequest, shadowOf(home).getLastRequestedPermission());
        assertFalse(home.isFinishing());

        // The second denial reuses the first request code. The negative button on the new dialog
        // then finishes the activity.
        home.onRequestPermissionsResult(firstRequest.requestCode, firstRequest.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.runFor(100);
        assertTrue(home.isFinishing());
    }

    @Test
    public void languageButtonSwitchesBetweenFarsiAndEnglish() {
        HomeActivity home = AppTestSupport.startHomeWithData().get();
        // The tag starts as fa. Each click toggles it and changes the button text to match.
        assertEquals("fa", home.language.getTag());

        home.language.performClick();
        assertEquals("en", home.language.getTag());
        assertEquals("انگلیسی", home.language.getText().toString());

        home.language.performClick();
        assertEquals("fa", home.language.getTag());
        assertEquals("فارسی", home.language.getText().toString());
    }

    @Test
    public void backClosesTheAppOnlyWhenPressedTwice() {
        HomeActivity home = AppTestSupport.startHomeWithData().get();

        // Only the first back press shows the toast; a second press right after it finishes the
        // activity.
        home.onBackPressed();
        assertEquals("لطفا برای خروج دوباره کلید برگشت را بفشارید.", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void eachGameEntryOpensItsGameInTheChosenLanguage() {
        HomeActivity home = AppTestSupport.startHomeWithData().get();
        // Switching to en before opening the games means each game must receive en. The cards then
        // show the first word in English.
        home.language.performClick();

        home.farmpart.performClick();
        MainActivity cards = AppTestSupport.startNext(home);
        assertEquals("en", cards.language);
        assertEquals("apple", ((TextView) cards.findViewById(R.id.txtWord)).getText().toString());

        home.homepart.performClick();
        QuestionActivity quiz = AppTestSupport.startNext(home);
        assertEquals("en", quiz.language);

        CatchTheObjectActivity catcher = AppTestSupport.startCatchGame(home);
        assertEquals("en", catcher.language);
    }
}
