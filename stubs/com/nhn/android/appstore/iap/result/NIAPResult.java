package com.nhn.android.appstore.iap.result;

/**
 * Stand-in for the store's answer: what was asked, how it ended, and the answer's JSON text.
 */
public class NIAPResult {

	public enum RequestType {
		PRODUCT_INFOS("product infos"), PAYMENT("payment");

		private final String desc;

		RequestType(String desc) {
			this.desc = desc;
		}

		public String getDesc() {
			return desc;
		}
	}

	public enum ResultType {
		SUCCESS("success"), CANCEL("cancel"), ERROR("error");

		private final String desc;

		ResultType(String desc) {
			this.desc = desc;
		}

		public String getDesc() {
			return desc;
		}
	}

	private final RequestType requestType;
	private final ResultType resultType;
	private final String result;
	private final String extraValue;

	public NIAPResult(RequestType requestType, ResultType resultType, String result, String extraValue) {
		this.requestType = requestType;
		this.resultType = resultType;
		this.result = result;
		this.extraValue = extraValue;
	}

	public RequestType getRequestType() {
		return requestType;
	}

	public ResultType getResultType() {
		return resultType;
	}

	public String getResult() {
		return result;
	}

	public String getExtraValue() {
		return extraValue;
	}
}
