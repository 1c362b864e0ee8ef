/*
 * Constants shared by the HR business-unit code. HR_VIEW_ID is the id of the HR organization view,
 * the base view whose child views the HR business units are synchronized into.
 */
package kd.hr.hbss.common.constants;

public final class HRBUConstants {
    public static final Long HR_VIEW_ID = 11L;

    private HRBUConstants() {
    }
}
