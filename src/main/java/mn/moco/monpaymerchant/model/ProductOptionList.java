/*
 * Holds one option's id, two prices, content text in two languages and its ProductImage list, all
 * set through setters. Only price and priceMain have getters.
 */
package mn.moco.monpaymerchant.model;

import java.util.ArrayList;

/**
 * One price option of a Product, with its images.
 */
public class ProductOptionList {

    private String optionId;
    /**
     * Both prices are kept as text and are null until their setters run, so any arithmetic on them
     * needs parsing and a null check first.
     */
    private String price;
    private String priceMain;
    private String content;
    private String contentEn;
    private ArrayList<ProductImage> productImages;

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPriceMain() {
        return priceMain;
    }

    public void setPriceMain(String priceMain) {
        this.priceMain = priceMain;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentEn(String contentEn) {
        this.contentEn = contentEn;
    }

    public void setProductImages(ArrayList<ProductImage> productImages) {
        this.productImages = productImages;
    }
}
