/*
 * Sells the full version through BazaarBilling. The screen shows the discount earned from
 * invitations, and the buy button passes the SKU to the billing helper. The helper's callback
 * records the purchase or shows a failure toast, then closes the screen. The discount and the
 * purchase flag live in two different preference files.
 */
package com.ixvavo.mygeniuskidfruits;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvavo.mygeniuskidfruits.billing.BazaarBilling;

//  buys the full version through Cafe Bazaar's in-app billing; a paid purchase unlocks all the words
public class BuyMyGeniusKidActivity extends AppCompatActivity {

    static final String SKU_FULL_VERSION = "mygeniuskidfruits_full";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_my_genius_kid);

        // The discount is read from MYGENIUSKIDPREFS and is 0 when nothing was stored, so a user
        // with no invitations sees 0 at the start of the text.
        int discount = getSharedPreferences("MYGENIUSKIDPREFS", Context.MODE_PRIVATE).getInt("discount", 0);
        TextView discountText = (TextView) findViewById(R.id.discountText);
        discountText.setText(discount + " تومان تخفیف از دعوت دوستان");

        Button buy = (Button) findViewById(R.id.buyButton);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BazaarBilling.purchase(SKU_FULL_VERSION, new BazaarBilling.OnPurchaseFinishedListener() {
                    @Override
                    public void onPurchaseFinished(boolean paid) {
                        if (paid) {
                            // isPurchased goes to the default shared preferences, not
                            // MYGENIUSKIDPREFS, so any code that checks the purchase must read
                            // that file. apply() writes the value in the background.
                            PreferenceManager.getDefaultSharedPreferences(BuyMyGeniusKidActivity.this).edit()
                                    .putBoolean("isPurchased", true).apply();
                        } else {
                            Toast.makeText(BuyMyGeniusKidActivity.this, "خرید انجام نشد", Toast.LENGTH_LONG).show();
                        }
                        // finish() runs after both outcomes, so the screen closes even when the
                        // purchase did not go through.
                        finish();
                    }
                });
            }
        });
    }
}
