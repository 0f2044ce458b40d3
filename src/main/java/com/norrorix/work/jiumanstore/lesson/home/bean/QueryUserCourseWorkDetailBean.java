/*
 * Holds a course-work detail result as plain fields with getters and setters: top-level status and
 * counters, then a list of units, each carrying its own list of sections. UnitPagerAdapter makes
 * one page per unit and UnitGridAdapter one cell per section, so the sizes of the two nested lists
 * decide how many pages and cells appear. Most counters and flags are stored as strings, so using
 * them as numbers or booleans needs parsing or a string comparison.
 */
package com.norrorix.work.jiumanstore.lesson.home.bean;

import java.util.List;

public class QueryUserCourseWorkDetailBean {

    private boolean success;
    private String imgprefix;
    private int code;
    /**
     * Stored as text rather than a number, so it must be parsed before any arithmetic.
     */
    private String finishcount;
    private String unlockcount;
    private String last_unitid;
    private String last_sectionid;
    private String sectioncount;
    private boolean isStudy;
    /**
     * A list of this type is what UnitPagerAdapter pages over: its size is the page count and its
     * order the page order.
     */
    private List<ListBeanX> list;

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

    public String getSectioncount() {
        return sectioncount;
    }

    public void setSectioncount(String sectioncount) {
        this.sectioncount = sectioncount;
    }

    public boolean isIsStudy() {
        return isStudy;
    }

    public void setIsStudy(boolean isStudy) {
        this.isStudy = isStudy;
    }

    public List<ListBeanX> getList() {
        return list;
    }

    /**
     * Stores the caller's list object itself, so later changes to that list show through getList.
     */
    public void setList(List<ListBeanX> list) {
        this.list = list;
    }

    /**
     * One unit: identifying strings plus its own sections in list.
     */
    public static class ListBeanX {

        private String id;
        private String coursework_id;
        private String unit_name;
        private String unit_index;
        private String sectioncount;
        private String updatetime;
        private String addtime;
        /**
         * Sections of this unit. UnitGridAdapter shows one cell per entry and numbers the cells by
         * list position, not by section_index.
         */
        private List<ListBean> list;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCoursework_id() {
            return coursework_id;
        }

        public void setCoursework_id(String coursework_id) {
            this.coursework_id = coursework_id;
        }

        public String getUnit_name() {
            return unit_name;
        }

        public void setUnit_name(String unit_name) {
            this.unit_name = unit_name;
        }

        public String getUnit_index() {
            return unit_index;
        }

        public void setUnit_index(String unit_index) {
            this.unit_index = unit_index;
        }

        public String getSectioncount() {
            return sectioncount;
        }

        public void setSectioncount(String sectioncount) {
            this.sectioncount = sectioncount;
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

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * One section within a unit. The grid reads only islock and isfinished from it.
         */
        public static class ListBean {

            private String id;
            private String coursework_id;
            private String unit_id;
            private String section_name;
            private String section_index;
            /**
             * UnitGridAdapter treats only the exact string "1" as finished and calls equals on
             * this value, so a null here throws when the cell is drawn.
             */
            private String isfinished;
            /**
             * Checked before isfinished: when this is "1", the cell gets lesson_list_bg_unlock
             * whatever isfinished holds.
             */
            private String islock;
            private String updatetime;
            private String addtime;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getCoursework_id() {
                return coursework_id;
            }

            public void setCoursework_id(String coursework_id) {
                this.coursework_id = coursework_id;
            }

            public String getUnit_id() {
                return unit_id;
            }

            public void setUnit_id(String unit_id) {
                this.unit_id = unit_id;
            }

            public String getSection_name() {
                return section_name;
            }

            public void setSection_name(String section_name) {
                this.section_name = section_name;
            }

            public String getSection_index() {
                return section_index;
            }

            public void setSection_index(String section_index) {
                this.section_index = section_index;
            }

            public String getIsfinished() {
                return isfinished;
            }

            public void setIsfinished(String isfinished) {
                this.isfinished = isfinished;
            }

            public String getIslock() {
                return islock;
            }

            public void setIslock(String islock) {
                this.islock = islock;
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
}
