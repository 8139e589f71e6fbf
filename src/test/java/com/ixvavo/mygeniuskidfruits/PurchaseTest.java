package com.ixvavo.mygeniuskidfruits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixvavo.mygeniuskidfruits.billing.BazaarBilling;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

//  buying the full version through Cafe Bazaar (the stand-in in stubs/billing) from each place that offers it
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * Default preferences of the application, where "isPurchased" is read; the discount goes to
     * the separate "MYGENIUSKIDPREFS" file instead.
     */
    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * The paid answer is static, so without this reset a test that set it paid could leak a
     * purchase into later tests.
     */
    @After
    public void billingAnswersUnpaidAgain() {
        BazaarBilling.answerPaidInTests(false);
    }

    @Test
    public void withoutBazaarTheBuyButtonAsksToInstallIt() {
        HomeActivity home = AppTestSupport.startHomeWithData().get();

        home.findViewById(R.id.buyAppId).performClick();
        assertEquals("لطفا بازار را نصب کنید", ShadowToast.getTextOfLatestToast());
        // Without Bazaar, the click must start no activity at all, not even the buy screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void anUnpaidPurchaseShowsTheDiscountBuysNothingAndSaysSo() {
        AppTestSupport.installBazaar();
        // Written before home starts, so the buy screen finds the discount when it opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("MYGENIUSKIDPREFS", 0).edit()
                .putInt("discount", 2000).commit();
        HomeActivity home = AppTestSupport.startHomeWithData().get();

        home.findViewById(R.id.buyAppId).performClick();
        BuyMyGeniusKidActivity buy = AppTestSupport.startNext(home);
        assertEquals("2000 تومان تخفیف از دعوت دوستان", ((TextView) buy.findViewById(R.id.discountText)).getText().toString());
        buy.findViewById(R.id.buyButton).performClick();
        assertEquals("خرید انجام نشد", ShadowToast.getTextOfLatestToast());
        assertFalse(preferences.getBoolean("isPurchased", false));
        // The buy screen closes on an unpaid answer too, not only on a paid one.
        assertTrue(buy.isFinishing());
    }

    @Test
    public void aPaidPurchaseHidesTheBuyButtonAndTheGamesReadAllTheWords() {
        AppTestSupport.installBazaar();
        // Set before the click, because the purchase answers at once, inside performClick.
        BazaarBilling.answerPaidInTests(true);
        ActivityController<HomeActivity> controller = AppTestSupport.startHomeWithData();
        HomeActivity home = controller.get();

        home.findViewById(R.id.buyAppId).performClick();
        BuyMyGeniusKidActivity buy = AppTestSupport.startNext(home);
        buy.findViewById(R.id.buyButton).performClick();
        assertTrue(preferences.getBoolean("isPurchased", false));
        assertTrue(buy.isFinishing());

        // Home goes through stop and restart, as on coming back from the buy screen, before its
        // buy button is checked.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.buyAppId).getVisibility());
        home.farmpart.performClick();
        // 8 cards and 7 words are the full set from the data of startHomeWithData; change these
        // numbers together with it.
        assertEquals(8, ((ViewFlipper) AppTestSupport.startNext(home).findViewById(R.id.view_flipper)).getChildCount());
        home.homepart.performClick();
        assertEquals(7, ((QuestionActivity) AppTestSupport.startNext(home)).wordsJsonArray.length());
        assertEquals(7, AppTestSupport.startCatchGame(home).words.size());
    }

    @Test
    public void swipingPastTheSecondWordCardOpensThePurchase() {
        AppTestSupport.installBazaar();
        HomeActivity home = AppTestSupport.startHomeWithData().get();
        home.farmpart.performClick();
        MainActivity cards = AppTestSupport.startNext(home);

        // From x 100 to 300 is a backward swipe and must not open the purchase.
        AppTestSupport.swipe(cards, 100, 300);
        assertNull(shadowOf(cards).getNextStartedActivity());
        // The forward swipe is the one that opens the purchase.
        AppTestSupport.swipe(cards, 300, 100);
        assertEquals(BuyMyGeniusKidActivity.class.getName(),
                shadowOf(cards).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playingTheQuizAgainOpensThePurchase() {
        AppTestSupport.installBazaar();
        HomeActivity home = AppTestSupport.startHomeWithData().get();
        home.homepart.performClick();
        QuestionActivity quiz = AppTestSupport.startNext(home);

        // Two rounds of answers bring up the end dialog, whose positive button plays again.
        AppTestSupport.answerQuiz(quiz, true);
        AppTestSupport.answerQuiz(quiz, true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Advances time, so work posted with a delay after the click runs before the start is
        // checked.
        AppTestSupport.runFor(100);
        assertEquals(BuyMyGeniusKidActivity.class.getName(),
                shadowOf(quiz).getNextStartedActivity().getComponent().getClassName());
        assertTrue(quiz.isFinishing());
    }
}
