/* Stand-in for MPAndroidChart's Description (not served here): only the switch that the app turns
 * off; this stand-in's chart never draws a description text. */
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
