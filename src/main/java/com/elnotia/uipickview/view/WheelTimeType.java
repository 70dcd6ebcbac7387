package com.elnotia.uipickview.view;

/**
 * Which wheels a TimePickerView shows.
 */
public enum WheelTimeType {
    YEAR_MONTH_DAY
}
