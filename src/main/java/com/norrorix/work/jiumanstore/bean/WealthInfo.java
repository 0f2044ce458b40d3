/*
 * A serializable holder for three int point counts: total, current and consumed.
 */
package com.norrorix.work.jiumanstore.bean;

import java.io.Serializable;

/**
 * Note：用户相关信息
 */

public class WealthInfo implements Serializable {
    private static final long serialVersionUID = 1;
    public int mTotalPoints;
    public int mPoints;
    public int mConsumePoints;
}
