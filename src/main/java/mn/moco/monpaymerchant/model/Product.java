/*
 * Holds a coupon product as strings plus a list of ProductOptionList price options. Each option
 * carries its own ProductImage list, so a product nests options and options nest images. Every
 * field is filled through setters. Only the name, expiry date, image and options can be read back.
 */
package mn.moco.monpaymerchant.model;

import java.util.ArrayList;

/**
 * A coupon product the merchant sells, as merchantCoupons returns it.
 */
public class Product {

    private String productId;
    private String productName;
    private String productNameEn;
    private String productNameLat;
    private String productType;
    private String createDate;
    private String updateDate;
    private String expireDate;
    private String productStatus;
    private String productFlag;
    /**
     * Text, as are likeCount and priority; this class parses none of them.
     */
    private String startPrice;
    private String priority;
    private String productImg;
    private String likeCount;
    private String content;
    private String contentEn;
    /**
     * Null until setProductOptionLists runs, because nothing here creates an empty list. Readers
     * must handle null as well as an empty list.
     */
    private ArrayList<ProductOptionList> productOptionLists;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductNameEn(String productNameEn) {
        this.productNameEn = productNameEn;
    }

    public void setProductNameLat(String productNameLat) {
        this.productNameLat = productNameLat;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public void setProductStatus(String productStatus) {
        this.productStatus = productStatus;
    }

    public void setProductFlag(String productFlag) {
        this.productFlag = productFlag;
    }

    public void setStartPrice(String startPrice) {
        this.startPrice = startPrice;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getProductImg() {
        return productImg;
    }

    public void setProductImg(String productImg) {
        this.productImg = productImg;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentEn(String contentEn) {
        this.contentEn = contentEn;
    }

    /**
     * Hands out the stored list itself, not a copy, so adding or removing options through it
     * changes this product.
     */
    public ArrayList<ProductOptionList> getProductOptionLists() {
        return productOptionLists;
    }

    public void setProductOptionLists(ArrayList<ProductOptionList> productOptionLists) {
        this.productOptionLists = productOptionLists;
    }
}
