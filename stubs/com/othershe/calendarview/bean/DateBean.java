// Stand-in for CalendarView's DateBean: one chosen day.
package com.othershe.calendarview.bean;

public class DateBean {

    private int[] solar = new int[3];

    /** {year, month 1-12, day}. */
    public int[] getSolar() {
        return solar;
    }

    public void setSolar(int year, int month, int day) {
        solar = new int[]{year, month, day};
    }
}
