/*
 * Plain mutable holder for one course-work list response: a success flag, a numeric code, a record
 * count, an image prefix and a list of per-work records held in the nested ListBean. Each field is
 * reached only through its getter and setter pair, with no checks or conversions. Unset strings
 * and the list therefore read as null, success reads as false and code reads as 0.
 */
package com.norrorix.work.jiumanstore.fragment.bean;

import java.util.List;

public class QueryUserCourseWorkBean {

    private boolean success;
    private int code;
    /**
     * Kept as a string, not a number; nothing here parses it, so a caller that needs the count
     * must convert it and handle null or non-numeric text.
     */
    private String recordcount;
    /**
     * Stored apart from each record's faceimg; nothing in this class joins the two, so any full
     * image address must be built by the caller.
     */
    private String imgprefix;
    private List<ListBean> list;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getImgprefix() {
        return imgprefix;
    }

    public void setImgprefix(String imgprefix) {
        this.imgprefix = imgprefix;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getRecordcount() {
        return recordcount;
    }

    public void setRecordcount(String recordcount) {
        this.recordcount = recordcount;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show in this bean; it
     * is null until setList runs.
     */
    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One record per list element; every field is a string, including counts, ids and times, and
     * each is held exactly as it was set.
     */
    public static class ListBean {

        private String coursework_id;
        private String press_name;
        private String subject_name;
        private String pressgrade_name;
        private String level;
        private String faceimg;
        private String introduce;
        /**
         * unitcount, sectioncount, finishcount and unlockcount are text; compare them only after
         * parsing, since string order puts "10" before "9".
         */
        private String unitcount;
        private String sectioncount;
        private String finishcount;
        private String unlockcount;
        /**
         * last_unitid and last_sectionid are stored as text ids and are not checked against any
         * unit or section list here.
         */
        private String last_unitid;
        private String last_sectionid;
        /**
         * Times are strings with no format fixed by this class, so parse them before comparing.
         */
        private String updatetime;
        private String addtime;

        public String getCoursework_id() {
            return coursework_id;
        }

        public void setCoursework_id(String coursework_id) {
            this.coursework_id = coursework_id;
        }

        public String getPress_name() {
            return press_name;
        }

        public void setPress_name(String press_name) {
            this.press_name = press_name;
        }

        public String getSubject_name() {
            return subject_name;
        }

        public void setSubject_name(String subject_name) {
            this.subject_name = subject_name;
        }

        public String getPressgrade_name() {
            return pressgrade_name;
        }

        public void setPressgrade_name(String pressgrade_name) {
            this.pressgrade_name = pressgrade_name;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getFaceimg() {
            return faceimg;
        }

        public void setFaceimg(String faceimg) {
            this.faceimg = faceimg;
        }

        public String getIntroduce() {
            return introduce;
        }

        public void setIntroduce(String introduce) {
            this.introduce = introduce;
        }

        public String getUnitcount() {
            return unitcount;
        }

        public void setUnitcount(String unitcount) {
            this.unitcount = unitcount;
        }

        public String getSectioncount() {
            return sectioncount;
        }

        public void setSectioncount(String sectioncount) {
            this.sectioncount = sectioncount;
        }

        public String getFinishcount() {
            return finishcount;
        }

        public void setFinishcount(String finishcount) {
            this.finishcount = finishcount;
        }

        public String getUnlockcount() {
            return unlockcount;
        }

        public void setUnlockcount(String unlockcount) {
            this.unlockcount = unlockcount;
        }

        public String getLast_unitid() {
            return last_unitid;
        }

        public void setLast_unitid(String last_unitid) {
            this.last_unitid = last_unitid;
        }

        public String getLast_sectionid() {
            return last_sectionid;
        }

        public void setLast_sectionid(String last_sectionid) {
            this.last_sectionid = last_sectionid;
        }

        public String getUpdatetime() {
            return updatetime;
        }

        public void setUpdatetime(String updatetime) {
            this.updatetime = updatetime;
        }

        public String getAddtime() {
            return addtime;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }
    }
}
