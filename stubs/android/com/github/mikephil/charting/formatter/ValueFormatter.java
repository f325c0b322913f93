/* Stand-in for MPAndroidChart's ValueFormatter (not served here): turns a value into the text of
 * its label; by default with one decimal. */
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class ValueFormatter {

    public String getFormattedValue(float value) {
        return new DecimalFormat("#,##0.0").format(value);
    }
}
