package com.norrorix.work.jiumanstore.ui.user.bean;

import java.util.List;

/**
 * Reply of Lesson/QueryUserCoupon, filled by fastjson; fields mirror the server's JSON keys.
 */
public class UserCouponBean {

    /**
     * Null when the reply has no list key; callers check before iterating.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One coupon; every value arrives as a String.
     */
    public static class ListBean {

        /**
         * In 折, e.g. "8.5" for 85% of the price.
         */
        private String discount;
        private String expiretime;
        /**
         * "1" once the coupon has been used.
         */
        private String used;

        public String getDiscount() {
            return discount;
        }

        public void setDiscount(String discount) {
            this.discount = discount;
        }

        public String getExpiretime() {
            return expiretime;
        }

        public void setExpiretime(String expiretime) {
            this.expiretime = expiretime;
        }

        public String getUsed() {
            return used;
        }

        public void setUsed(String used) {
            this.used = used;
        }
    }
}
