/*
 * Serializable value holder that pairs a coupon's discount text with its name; both are set once
 * in the constructor, read only through getters, and printed by toString as
 * SelectCouponBean{discount='…', couponName='…'}.
 */
package com.norrorix.work.jiumanstore.a.signup.bean;

import java.io.Serializable;

public class SelectCouponBean implements Serializable {

    private String discount;
    private String couponName;

    public SelectCouponBean(String discount, String couponName) {
        this.discount = discount;
        this.couponName = couponName;
    }

    public String getDiscount() {
        return discount;
    }

    public String getCouponName() {
        return couponName;
    }

    @Override
    public String toString() {
        return "SelectCouponBean{" +
                "discount='" + discount + '\'' +
                ", couponName='" + couponName + '\'' +
                '}';
    }
}
