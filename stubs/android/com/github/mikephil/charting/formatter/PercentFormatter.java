/* Stand-in for MPAndroidChart's PercentFormatter (not served here): labels a slice as "12.3 %" when
 * its chart shows percent values (the chart passes the slice's share of the total). */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.PieChart;

public class PercentFormatter extends ValueFormatter {
    private final PieChart chart;

    public PercentFormatter(PieChart chart) {
        this.chart = chart;
    }

    @Override
    public String getFormattedValue(float value) {
        String number = super.getFormattedValue(value);
        if (chart != null && !chart.isUsePercentValuesEnabled()) {
            return number;
        }
        return number + " %";
    }
}
