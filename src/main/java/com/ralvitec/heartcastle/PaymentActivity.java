/*
 * Runs an in-app purchase of a single product for the caller and returns the outcome through the
 * launching intent. onCreate initializes authentication and requests product info for the
 * productCode extra. onReceivedProductInfos takes the first valid entry's sellPrice and starts
 * payment at that price. The price and payment sequence are added to the intent, which goes back
 * with RESULT_OK on completion. Errors return result code -2 with an errorMessage extra, and
 * cancellation just finishes. The static intent and sProductCode carry state between these
 * callbacks.
 */
package com.ralvitec.heartcastle;

import android.content.Intent;
import android.os.Bundle;

import com.nhn.android.appstore.iap.payment.NIAPChannelingActivity;
import com.nhn.android.appstore.iap.result.NIAPResult;
import com.nhn.mgc.sdk.auth.AuthManager;
import com.nhn.mgc.sdk.common.util.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentActivity extends NIAPChannelingActivity {
	private static final String TAG = LogUtils.getTag(PaymentActivity.class);

	private final String APP_CODE = "YOUR_APP_CODE";
	private final String IAP_KEY = "";

	private static final String APP_CHANNELING_KEY = HeartCastle
			.GetChannelingKey();

	/**
	 * Holds the launching intent, which is reused as the result intent so that extras added along
	 * the way reach the caller.
	 */
	private static Intent intent = null;
	private static String sProductCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AuthManager.initialize( APP_CHANNELING_KEY, getApplicationContext() );

		intent = getIntent();
		sProductCode = intent.getStringExtra("productCode");

		// Without a productCode extra, no store request is made.
		if( sProductCode != null ){
			initialize(APP_CODE, IAP_KEY);

			ArrayList<String> productCodes = new ArrayList<String>();
			productCodes.add(sProductCode);
			requestProductInfos(productCodes);
		}


	}

	@Override
	public void onReceivedProductInfos(NIAPResult result) {
		try {

			JSONObject resultJsonTemp = new JSONObject(result
					.getResult());

			JSONArray validJson = new JSONArray(
					resultJsonTemp.getString("valid"));
			// Uses the first valid product only; for example {"valid":[{"sellPrice":1100}]} gives
			// 1100, which becomes both the price extra and the payment amount.
			int iPrice = validJson.getJSONObject(0).getInt("sellPrice");

			intent.putExtra("price", iPrice);

			requestPayment(sProductCode, iPrice,
							"extra");

		} catch (Exception e) {
			// Any parse failure, such as a missing valid key, is reported back as an error result.
			printResult(result);
		}
	}

	@Override
	public void onReceivedPaymentSeq(NIAPResult result) {
		try {
			JSONObject resultJson = new JSONObject(result
					.getResult());
			String paymentSeq = resultJson.getString("paymentSeq");

			intent.putExtra("paymentSeq", paymentSeq);

		} catch (Exception e) {
			printResult(result);
		}
	}

	@Override
	public void onReceivedLicenses(NIAPResult result) {
	}

	@Override
	public void onReceivedReceipt(NIAPResult result) {
	}

	@Override
	public void onPaymentCompleted(NIAPResult result) {
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onPaymentCanceled(NIAPResult result) {
		// There is no setResult call here, so the caller receives Activity's default
		// RESULT_CANCELED.
		finish();
	}

	@Override
	public void onError(NIAPResult result) {
		printErrorResult(result);
	}

	private void printResult(NIAPResult result) {
		String resultMessage = "";

		if (result != null) {
			result.getRequestType().getDesc();
			result.getResultType().getDesc();
			result.getResult();
			result.getExtraValue();

			// Default message used when the invalid array cannot be read; a null result leaves the
			// message empty.
			resultMessage = "알 수 없는 오류가 발생하였습니다.";
			try {
				JSONObject resultJsonTemp = new JSONObject(result
						.getResult());
				JSONArray invalidJson = new JSONArray(
						resultJsonTemp.getString("invalid"));

				resultMessage = invalidJson.getJSONObject(0).getString(
						"errorMessage");
			} catch (Exception e) {

			}
		}

		intent.putExtra("errorMessage", resultMessage);

		setResult(-2, intent);
		finish();
	}

	private void printErrorResult(NIAPResult result) {
		String errorCode = "";
		String resultMessage = "";

		if (result != null) {
			result.getRequestType().getDesc();

			resultMessage = "알 수 없는 오류가 발생하였습니다.";

			try {
				JSONObject resultJson = new JSONObject(result.getResult());
				errorCode = resultJson.getString("code");
				resultMessage = resultJson.getString("message");
			} catch (Exception e) {
				errorCode = "";
			}

		}

		intent.putExtra("errorCode", errorCode);
		intent.putExtra("errorMessage", resultMessage);

		setResult(-2, intent);
		finish();
	}
}
