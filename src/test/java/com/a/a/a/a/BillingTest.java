/*
 * Checks that the buy link adds coins only when the billing class reports payment: with c.paid
 * false the first buy leaves 0, and once it is true the second gives 700 in the text, in
 * preferences and with a toast. The @After method resets the static flag so other tests see
 * unpaid.
 */
package com.a.a.a.a;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import co.welbezo.ensured.MainActivity;
import co.welbezo.ensured.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    @After
    public void unpaid() {
        c.paid = false;
    }

    @Test
    public void buyAddsSevenHundredCoinsOnlyWhenPaid() throws Exception {
        MainActivity activity = Start.launch(true).get();
        TextView coins = activity.findViewById(com.betika.bettingtips.fixedodds.R.id.textview);
        Start.play(activity, "buy://");
        assertEquals("0", coins.getText().toString());
        c.paid = true;
        Start.play(activity, "buy://");
        assertEquals("700", coins.getText().toString());
        assertEquals(700, activity.getSharedPreferences("USER_PREF", 0).getInt("KEY_AGE", 0));
        assertEquals("Purchase Successful!", ShadowToast.getTextOfLatestToast());
    }
}
