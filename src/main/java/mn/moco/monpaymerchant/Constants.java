package mn.moco.monpaymerchant;

public class Constants {


    /**
     * The system property mn.moco.monpaymerchant.baseUrl points the app at another server.
     */
    public static final String BASE_URL = System.getProperty("mn.moco.monpaymerchant.baseUrl", "https://pay.example/rest/");

    /**
     * The {offset} token stays in the string as is and must be replaced with a value before the
     * request is sent.
     */
    public static String API_SCANNED_COUPON = BASE_URL + "branch/coupon/scannedCoupons?sort=-id&offset={offset}";
    /**
     * The coupon code is appended directly after "couponCode=".
     */
    public static String API_CHECK_COUPON = BASE_URL + "branch/coupon/scan?couponCode=";
    public static String API_USER_LOGIN = BASE_URL + "branch/login";
    public static String API_GET_REWARD = BASE_URL + "branch/rewardphone";
    public static final String API_GENERATE_QR = BASE_URL + "branch/qrpurchase/generate";
    public static final String API_COUPON_USER = BASE_URL + "branch/coupon/merchantCoupons?sort=-productId";
    public static String API_GET_REWARD_ACTION =  BASE_URL + "branch/rewardphone/action";
    /**
     * Page size is fixed at 50 here, the step StatementFragment pages by; {offset}, {beginDate}
     * and {endDate} must all be replaced before use.
     */
    public static String API_JOURNAL =  BASE_URL + "branch/candy/journal/mask?sort=-id&limit=50&offset={offset}&beginDate={beginDate}&endDate={endDate}";

    /**
     * SHARED PREFERENCE
     */
    public static final String SHARED_PREFERENCE = "SHARED_PREFERENCE";
    /**
     * Set to true in the default shared preferences after a successful login.
     */
    public static final String SHARED_PREFERENCE_IS_LOGIN = "SHARED_PREFERENCE_IS_LOGIN";

    /**
     * SHARED PREFERENCE REMEMBER
     */
    public static final String SHARED_PREFERENCE_REMEMBER_VALUE = "SHARED_PREFERENCE_REMEMBER_VALUE";


}
