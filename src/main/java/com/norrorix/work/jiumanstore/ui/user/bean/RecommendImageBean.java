package com.norrorix.work.jiumanstore.ui.user.bean;

import java.util.List;

/**
 * Reply of Spread/QuerySpreadImage, filled by fastjson; fields mirror the server's JSON keys.
 */
public class RecommendImageBean {

    /**
     * Prefix that each faceimg is relative to.
     */
    private String imgprefix;
    /**
     * Null when the reply has no list key.
     */
    private List<ListBean> list;

    public String getImgprefix() {
        return imgprefix;
    }

    public void setImgprefix(String imgprefix) {
        this.imgprefix = imgprefix;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One recommend image and the link it stands for.
     */
    public static class ListBean {

        /**
         * Relative to the outer imgprefix, not to anything in this item.
         */
        private String faceimg;
        private String link;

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
}
