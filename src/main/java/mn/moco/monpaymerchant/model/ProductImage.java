/*
 * Holds one image's id, path, status, priotity and create and update dates, all as strings. The
 * class offers setters only, so values are written into it but never read back through it.
 */
package mn.moco.monpaymerchant.model;

/**
 * An image of a ProductOptionList.
 */
public class ProductImage {

    private String imageId;
    private String imagePath;
    private String imageStatus;
    private String priotity;
    private String createDate;
    private String updateDate;

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageStatus(String imageStatus) {
        this.imageStatus = imageStatus;
    }

    public void setPriotity(String priotity) {
        this.priotity = priotity;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }
}
