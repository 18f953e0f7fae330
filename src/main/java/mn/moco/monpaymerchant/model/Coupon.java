/*
 * Holds one scanned coupon as plain strings filled through setters. Amounts and dates stay text,
 * so any number or date handling belongs to the code that reads them. Getters cover only the code,
 * amount, name, checked date and user phone.
 */
package mn.moco.monpaymerchant.model;

/**
 * A coupon the merchant has scanned. The parser stores its couponCode as userCouponId.
 */
public class Coupon {

    private String userCouponId;
    private String couponEndDate;
    private String couponImage;
    /**
     * Text, not a number; like every field here it stays null until its setter runs, since nothing
     * initializes it.
     */
    private String couponAmount;
    private String couponCategory;
    private String couponName;
    private String merchantChecked;
    private String merchantCheckedDate;
    private String couponUseLastDate;
    private String userPhone;

    /**
     * Reads the same field as getUserCouponId, so the code and the id never differ. CouponTest
     * collects these codes in a set to prove that paged results hold no duplicates.
     */
    public String getCouponCode() {
        return userCouponId;
    }

    public String getUserCouponId() {
        return userCouponId;
    }

    public void setUserCouponId(String userCouponId) {
        this.userCouponId = userCouponId;
    }

    public void setCouponEndDate(String couponEndDate) {
        this.couponEndDate = couponEndDate;
    }

    public void setCouponImage(String couponImage) {
        this.couponImage = couponImage;
    }

    public String getCouponAmount() {
        return couponAmount;
    }

    public void setCouponAmount(String couponAmount) {
        this.couponAmount = couponAmount;
    }

    public void setCouponCategory(String couponCategory) {
        this.couponCategory = couponCategory;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public void setMerchantChecked(String merchantChecked) {
        this.merchantChecked = merchantChecked;
    }

    public String getMerchantCheckedDate() {
        return merchantCheckedDate;
    }

    public void setMerchantCheckedDate(String merchantCheckedDate) {
        this.merchantCheckedDate = merchantCheckedDate;
    }

    public void setCouponUseLastDate(String couponUseLastDate) {
        this.couponUseLastDate = couponUseLastDate;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }
}
