/*
 * Holds one row of the lesson picker: the grade name shown and whether that row is the selected
 * one, a flag that MoreLessonAdapter reads and flips.
 */
package com.norrorix.work.jiumanstore.lesson.home.bean;

public class MoreLessonRecyclerViewBean {
    private String pressgrade_name;
    private boolean isCheck = false;

    public MoreLessonRecyclerViewBean(String pressgrade_name) {
        this.pressgrade_name = pressgrade_name;
        this.isCheck = false;
    }

    public String getPressgrade_name() {
        return pressgrade_name;
    }

    public void setPressgrade_name(String pressgrade_name) {
        this.pressgrade_name = pressgrade_name;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
