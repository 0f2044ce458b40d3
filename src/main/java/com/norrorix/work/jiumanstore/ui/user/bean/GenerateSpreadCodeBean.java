package com.norrorix.work.jiumanstore.ui.user.bean;

/**
 * Reply of Spread/GenerateSpreadCode, filled by fastjson: the share image is imgprefix + faceimg,
 * the shared page is link.
 */
public class GenerateSpreadCodeBean {

    /**
     * Field names match the JSON keys. Renaming one leaves it null after parsing.
     */
    private String imgprefix;
    /**
     * Joined as is to imgprefix, so any separator must already be in one of them.
     */
    private String faceimg;
    private String link;

    public String getImgprefix() {
        return imgprefix;
    }

    public void setImgprefix(String imgprefix) {
        this.imgprefix = imgprefix;
    }

    public String getFaceimg() {
        return faceimg;
    }

    public void setFaceimg(String faceimg) {
        this.faceimg = faceimg;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
