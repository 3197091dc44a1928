/*
 * Robolectric tests of the buy screen against a fresh backend, with the seeded student signed in
 * before each test. open builds the screen from the same intent the app uses, and placeOrder picks
 * a payment method and places the order. answer then builds the payment screen the order started
 * and hands its result back. Together they cover the net-banking handoff, the card page in a
 * WebView, the cases that close the screen, the phone link in the help dialog, and how a paid
 * answer is treated.
 */
package com.vallenix.deekshapal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.vallenix.deekshapal.fragments.PayUDialog;
import com.payu.india.Model.PaymentParams;
import com.payu.payuui.Activity.PayUBaseActivity;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SusbscriptionActivityTest {
    /**
     * Replaced by each open call, so later assertions in a test apply to the most recently opened
     * screen.
     */
    private SusbscriptionActivity activity;

    @Before
    public void setUp() {
        // A fresh backend keeps the purchases made by one test out of the others.
        Screens.freshBackend();
        Screens.signIn("student@example.com", "secret123");
    }

    /** Opens the buy screen as the buy bar does, with the program the app keeps in its prefs. */
    private void open(String name, String id, String cost) {
        // setup() takes the screen through its creation, so any check the screen makes on startup
        // has already run when open returns.
        activity = Robolectric.buildActivity(SusbscriptionActivity.class,
                SusbscriptionActivity.newIntent(Screens.app(), name, id, cost)).setup().get();
    }

    private void placeOrder(int method) {
        ((RadioButton) activity.findViewById(method)).setChecked(true);
        Screens.click(activity, R.id.place_order_tv);
    }

    /** Runs the payment screen the app started and hands its answer back. */
    private void answer(Class<? extends Activity> screen, Intent started) {
        // Building the payment screen runs its creation, which is where it sets the result read
        // here.
        ShadowActivity payment = shadowOf(Robolectric.buildActivity(screen, started).setup().get());
        // receiveResult pairs the started intent with its request, so the buy screen gets that
        // result in onActivityResult.
        shadowOf(activity).receiveResult(started, payment.getResultCode(), payment.getResultIntent());
    }

    @Test
    public void netBankingGetsKeysAndOpensPayUWhichAnswersUnpaid() {
        open("PUC Science", "2", "499");
        // The price line joins the name and cost passed to open.
        assertEquals("PUC Science: Rs 499", Screens.text(activity, R.id.price_course_tv));
        placeOrder(R.id.btn_netbank);
        Intent payu = Screens.nextStarted(activity);
        assertEquals(PayUBaseActivity.class.getName(), payu.getComponent().getClassName());
        PaymentParams params = (PaymentParams) payu.getSerializableExtra("payment_params");
        assertEquals("499", params.getAmount());
        // udf2 carries the program id, and udf1 below carries the sign-in token.
        assertEquals("2", params.getUdf2());
        assertEquals(Screens.prefs().getString("user_token", ""), params.getUdf1());
        // The first name comes from the signed-in account as the backend holds it.
        assertEquals("Asha", params.getFirstName());

        answer(PayUBaseActivity.class, payu);
        // With no paid answer, the payment screen's result leaves the buy screen open.
        assertFalse(activity.isFinishing());
    }

    /** Robolectric's WebView loads nothing; this one keeps what the app posts. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Static, so the test can read what the page's own WebView posted; it keeps only the
         * latest post, which is the URL and the body joined by a space.
         */
        static String posted;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            posted = url + " " + new String(postData, StandardCharsets.UTF_8);
        }
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void cardPaymentPostsTheCardPageAndEndsByTheUrlItReaches() {
        // The card page's spinner animates without end: frames run only when the clock moves.
        ShadowChoreographer.setPaused(true);
        open("PUC Science", "2", "499");
        placeOrder(R.id.btn_cc_dc);
        Intent card = Screens.nextStarted(activity);
        CcDcActivity page = Robolectric.buildActivity(CcDcActivity.class, card).setup().get();
        // The transaction_id is the signed-in e-mail in Base64, built here the same way for
        // comparison.
        assertEquals("https://api.payments.example/transaction/card program_id=2&transaction_id="
                + Base64.getEncoder().encodeToString("student@example.com".getBytes(StandardCharsets.UTF_8)), PostingWebView.posted);
        WebView web = (WebView) page.findViewById(R.id.webview_page);
        // The shadow loads no pages, so the test calls the page's client with the URL the payment
        // flow would reach.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "http://api.payments.example/transaction-info/Transaction_Failure");
        // The failure URL closes the card page.
        assertTrue(page.isFinishing());
        // Only the result code is handed back; no data intent is needed for the outcome toast.
        shadowOf(activity).receiveResult(card, shadowOf(page).getResultCode(), null);
        assertEquals("Transaction failed", ShadowToast.getTextOfLatestToast());
        // A failed payment leaves the buy screen open, so the order can be placed again below.
        assertFalse(activity.isFinishing());

        // A second order starts a new card page; the success URL then closes the buy screen as
        // well.
        placeOrder(R.id.btn_cc_dc);
        card = Screens.nextStarted(activity);
        page = Robolectric.buildActivity(CcDcActivity.class, card).setup().get();
        web = (WebView) page.findViewById(R.id.webview_page);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "http://api.payments.example/transaction-info/Transaction_Successful");
        shadowOf(activity).receiveResult(card, shadowOf(page).getResultCode(), null);
        assertEquals("Transaction successful", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buyScreenClosesOnABoughtProgramAWrongPriceOrNoProgram() {
        // signInNewAccount also signs the new account in, so the order below is placed by an
        // account that already owns program 2.
        Screens.backend().subscribeOffline(Screens.signInNewAccount("Anu", "Das"), "2");
        open("PUC Science", "2", "499");
        placeOrder(R.id.btn_netbank);
        Screens.idleUntil(() -> activity.isFinishing());
        assertEquals("You have already purchased this product!!!", ShadowToast.getTextOfLatestToast());
        // No payment screen was started when the purchase was refused.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The cost here does not match the price of program 2.
        open("PUC Science", "2", "99");
        placeOrder(R.id.btn_netbank);
        Screens.idleUntil(() -> activity.isFinishing());
        assertEquals("The amount is not the price of the program.", ShadowToast.getTextOfLatestToast());

        open("PUC Science", "-1", "-1");
        // An id and cost of -1 close the screen during setup, before any order is placed.
        assertTrue(activity.isFinishing());
        assertEquals("Invalid program or cost!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePayUDialogsNumberCallsOnlyOnceThePhonePermissionIsGranted() {
        open("PUC Science", "2", "499");
        PayUDialog dialog = PayUDialog.newInstance();
        dialog.show(activity.getSupportFragmentManager(), "payu");
        Screens.idleUntil(() -> dialog.getView() != null);
        TextView message = dialog.getView().findViewById(R.id.tv_dlg_message);
        // Span 1 is the number's link.
        ClickableSpan number = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class)[1];
        number.onClick(message);
        // Without the permission, the link must not start a call; the permission request is
        // checked next.
        assertNotEquals(Intent.ACTION_CALL, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Once the permission is granted, the same link starts the call with the number's tel:
        // data.
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        number.onClick(message);
        assertEquals("tel:08055501234", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void onlyAPaidAnswerClosesTheScreenAndAMethodMustBeChosen() {
        open("PUC Science", "2", "499");
        Screens.click(activity, R.id.place_order_tv);
        // With no method checked, the order gives only a toast.
        assertEquals("Please select an option", ShadowToast.getTextOfLatestToast());

        placeOrder(R.id.btn_netbank);
        // Set after the order and before answer builds the payment screen that is meant to answer.
        PayUBaseActivity.answerNextAsPaidForTest();
        answer(PayUBaseActivity.class, Screens.nextStarted(activity));
        assertTrue(activity.isFinishing());
    }
}
