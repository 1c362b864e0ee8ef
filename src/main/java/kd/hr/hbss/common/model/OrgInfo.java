/*
 * One organization in one organization view, with the findings the HR business-unit checks mark on
 * it: a frozen state, management-relation strategy references and business data references.
 * Instances are compared by identity.
 */
package kd.hr.hbss.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Filled in field by field after construction. viewName, level and longNumber have setters but no
 * getters, so other code sees them only through toString.
 */
public class OrgInfo {
    private String name;
    private String number;
    private Long orgId;
    private Long viewId;
    private String viewName;
    private int level;
    private String longNumber;
    /**
     * Starts at 0 rather than null, so getParentId gives 0 for an instance whose parent was never
     * set; only setParentId(null) makes it null.
     */
    private Long parentId = 0L;
    private boolean freeze;
    /**
     * A flag set on its own: setBusinessStrayRefList does not set it, and setBusinessStrayRef does
     * not touch the list.
     */
    private boolean businessStrayRef;
    /**
     * Starts as an empty ArrayList, so the list from getBusinessStrayRefList on a fresh instance
     * accepts add calls.
     */
    private List<String> businessStrayRefList = new ArrayList<>();
    private boolean businessDataRef;
    private String businessDataRefName;
    private String bizMsg;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getViewId() {
        return viewId;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public boolean isFreeze() {
        return freeze;
    }

    public void setFreeze(boolean freeze) {
        this.freeze = freeze;
    }

    public boolean isBusinessStrayRef() {
        return businessStrayRef;
    }

    public void setBusinessStrayRef(boolean businessStrayRef) {
        this.businessStrayRef = businessStrayRef;
    }

    public List<String> getBusinessStrayRefList() {
        return businessStrayRefList;
    }

    /**
     * Keeps the caller's list itself rather than a copy. An unmodifiable argument such as
     * List.of(..) makes later add calls on the returned list throw, and null makes
     * getBusinessStrayRefList return null.
     */
    public void setBusinessStrayRefList(List<String> businessStrayRefList) {
        this.businessStrayRefList = businessStrayRefList;
    }

    public boolean isBusinessDataRef() {
        return businessDataRef;
    }

    public void setBusinessDataRef(boolean businessDataRef) {
        this.businessDataRef = businessDataRef;
    }

    public String getBusinessDataRefName() {
        return businessDataRefName;
    }

    public void setBusinessDataRefName(String businessDataRefName) {
        this.businessDataRefName = businessDataRefName;
    }

    public String getBizMsg() {
        return bizMsg;
    }

    public void setBizMsg(String bizMsg) {
        this.bizMsg = bizMsg;
    }

    /**
     * Lists every field, with nulls as the text null and the reference list through its own
     * toString, e.g. businessStrayRefList=[A, B].
     */
    @Override
    public String toString() {
        return "OrgInfo{orgId=" + orgId + ", name=" + name + ", number=" + number + ", viewId=" + viewId
                + ", viewName=" + viewName + ", level=" + level + ", longNumber=" + longNumber
                + ", parentId=" + parentId + ", freeze=" + freeze + ", businessStrayRef=" + businessStrayRef
                + ", businessStrayRefList=" + businessStrayRefList + ", businessDataRef=" + businessDataRef
                + ", businessDataRefName=" + businessDataRefName + ", bizMsg=" + bizMsg + "}";
    }
}
