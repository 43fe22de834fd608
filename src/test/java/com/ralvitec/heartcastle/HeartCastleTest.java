package com.ralvitec.heartcastle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.nhn.android.appstore.iap.payment.NIAPChannelingActivity;
import com.nhn.android.appstore.iap.result.NIAPResult;
import com.nhn.android.appstore.iap.result.NIAPResult.RequestType;
import com.nhn.android.appstore.iap.result.NIAPResult.ResultType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPowerManager;

/** The game's purchase and push pieces, with the store's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HeartCastleTest {

  private final Application context = RuntimeEnvironment.getApplication();

  @After
  public void unpaid() {
    // Without this reset, a test that set payments to paid would make later payments succeed too.
    NIAPChannelingActivity.setPaymentsPaid(false);
  }

  /**
   * Starts PaymentActivity through create, start and resume, with a productCode extra only when
   * one is given.
   */
  private static PaymentActivity buy(String productCode) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class);
    if (productCode != null) {
      intent.putExtra("productCode", productCode);
    }
    PaymentActivity activity = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
    // Runs the store's posted answers, which finish or fill in the activity.
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  @Test
  public void anUnpaidPaymentIsCanceled() {
    NIAPChannelingActivity.addProduct("gems100", 1200);
    PaymentActivity activity = buy("gems100");
    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    // The price of 1200 is read from the activity's own intent, so the activity copied the store's
    // sell price there before paying.
    assertEquals(1200, activity.getIntent().getIntExtra("price", 0));
  }

  @Test
  public void aPaidPaymentReturnsItsSequence() {
    NIAPChannelingActivity.addProduct("gems100", 1200);
    NIAPChannelingActivity.setPaymentsPaid(true);
    PaymentActivity activity = buy("gems100");
    ShadowActivity shadow = shadowOf(activity);
    assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    assertNotNull(shadow.getResultIntent().getStringExtra("paymentSeq"));
  }

  @Test
  public void anUnknownProductEndsWithTheStoresMessage() {
    PaymentActivity activity = buy("nothing");
    // -2 is the error result. The message is the store's "invalid" entry for a product it does not
    // know.
    assertEquals(-2, shadowOf(activity).getResultCode());
    assertEquals("unknown product: nothing", shadowOf(activity).getResultIntent().getStringExtra("errorMessage"));
  }

  @Test
  public void withoutProductCodeNothingIsAsked() {
    // With no product code, the store is asked nothing and the activity stays open.
    assertFalse(buy(null).isFinishing());
  }

  @Test
  public void errorsEndWithTheirCodeAndMessageOrTheUnknownError() {
    // An activity with no product code stays open, so the error callbacks can be called on it
    // directly.
    PaymentActivity activity = buy(null);
    // The error text is JSON carrying a code and a message, and the activity copies both into the
    // result.
    activity.onError(new NIAPResult(RequestType.PAYMENT, ResultType.ERROR, "{\"code\":\"E101\",\"message\":\"card refused\"}", null));
    Intent result = shadowOf(activity).getResultIntent();
    assertEquals(-2, shadowOf(activity).getResultCode());
    assertEquals("E101", result.getStringExtra("errorCode"));
    assertEquals("card refused", result.getStringExtra("errorMessage"));

    // The result text "busy" is not JSON. The Intent read at the first error is checked again, so
    // these checks pass only if the activity writes into that same Intent: an empty errorCode and
    // the activity's fixed unknown-error message.
    activity.onError(new NIAPResult(RequestType.PAYMENT, ResultType.ERROR, "busy", null));
    assertEquals("", result.getStringExtra("errorCode"));
    assertEquals("알 수 없는 오류가 발생하였습니다.", result.getStringExtra("errorMessage"));

    // A product list with no valid product and no "invalid" array also ends with the unknown-error
    // message.
    activity.onReceivedProductInfos(new NIAPResult(RequestType.PRODUCT_INFOS, ResultType.SUCCESS, "{\"valid\":[]}", null));
    assertEquals("알 수 없는 오류가 발생하였습니다.", result.getStringExtra("errorMessage"));
  }

  @Test
  public void pushRegistrationIsStoredAndMessagesShown() {
    // The registration broadcast's registration_id is stored under GCMHelper.PROPERTY_REG_ID in
    // the "GCMHelper" preferences, and GcmIntentService is started.
    Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1");
    context.sendBroadcast(registration);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("reg-1", context.getSharedPreferences("GCMHelper", Context.MODE_PRIVATE).getString(GCMHelper.PROPERTY_REG_ID, null));
    assertEquals(GcmIntentService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());

    context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "castle attacked"));
    shadowOf(Looper.getMainLooper()).idle();
    Intent push = shadowOf(context).getNextStartedService();
    // The wake lock taken for the received message is held until the service has handled it.
    PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
    assertTrue(wakeLock.isHeld());
    // Robolectric records the started service intent but does not run it, so onHandleIntent is
    // called directly with that intent. It posts a notification whose text is the message, then
    // releases the wake lock.
    Robolectric.setupService(GcmIntentService.class).onHandleIntent(push);
    NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    assertEquals("castle attacked", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text"));
    assertFalse(wakeLock.isHeld());
  }
}
