package com.nhn.android.appstore.iap.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.nhn.android.appstore.iap.result.NIAPResult;
import com.nhn.android.appstore.iap.result.NIAPResult.RequestType;
import com.nhn.android.appstore.iap.result.NIAPResult.ResultType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the in-app store, which can't be had here. It knows only the products that a test
 * adds with {@link #addProduct}, and every payment ends unpaid (canceled) unless a test calls
 * {@link #setPaymentsPaid}. Its answers come on the main thread.
 */
public abstract class NIAPChannelingActivity extends Activity {

	private static final Map<String, Integer> products = new HashMap<String, Integer>();
	private static boolean paymentsPaid = false;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean initialized = false;

	/** For tests: the store sells productCode at sellPrice. */
	public static void addProduct(String productCode, int sellPrice) {
		products.put(productCode, sellPrice);
	}

	/** For tests: whether payments are paid; by default none is. */
	public static void setPaymentsPaid(boolean paid) {
		paymentsPaid = paid;
	}

	protected void initialize(String appCode, String iapKey) {
		initialized = true;
	}

	protected void requestProductInfos(List<String> productCodes) {
		if (!answeredNotInitialized(RequestType.PRODUCT_INFOS)) {
			try {
				JSONArray valid = new JSONArray();
				JSONArray invalid = new JSONArray();
				for (String code : productCodes) {
					if (products.containsKey(code)) {
						valid.put(new JSONObject().put("productCode", code).put("sellPrice", products.get(code)));
					} else {
						invalid.put(new JSONObject().put("productCode", code).put("errorMessage", "unknown product: " + code));
					}
				}
				final NIAPResult result = new NIAPResult(RequestType.PRODUCT_INFOS, ResultType.SUCCESS,
						new JSONObject().put("valid", valid).put("invalid", invalid).toString(), null);
				mainHandler.post(new Runnable() {
					public void run() {
						onReceivedProductInfos(result);
					}
				});
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	protected void requestPayment(String productCode, int price, String extra) {
		if (!answeredNotInitialized(RequestType.PAYMENT)) {
			final boolean paid = paymentsPaid;
			final NIAPResult result = new NIAPResult(RequestType.PAYMENT, paid ? ResultType.SUCCESS : ResultType.CANCEL,
					paid ? "{\"paymentSeq\":\"" + System.currentTimeMillis() + "\"}" : "{}", extra);
			mainHandler.post(new Runnable() {
				public void run() {
					if (paid) {
						onReceivedPaymentSeq(result);
						onPaymentCompleted(result);
					} else {
						onPaymentCanceled(result);
					}
				}
			});
		}
	}

	private boolean answeredNotInitialized(RequestType type) {
		if (initialized) {
			return false;
		}
		final NIAPResult result = new NIAPResult(type, ResultType.ERROR,
				"{\"code\":\"NOT_INITIALIZED\",\"message\":\"initialize() was not called\"}", null);
		mainHandler.post(new Runnable() {
			public void run() {
				onError(result);
			}
		});
		return true;
	}

	public abstract void onReceivedProductInfos(NIAPResult result);

	public abstract void onReceivedPaymentSeq(NIAPResult result);

	public abstract void onReceivedLicenses(NIAPResult result);

	public abstract void onReceivedReceipt(NIAPResult result);

	public abstract void onPaymentCompleted(NIAPResult result);

	public abstract void onPaymentCanceled(NIAPResult result);

	public abstract void onError(NIAPResult result);
}
