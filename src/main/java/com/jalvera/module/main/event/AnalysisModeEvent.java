/*
 * Event carrying one on/off flag, false until set through setEnabled.
 */
package com.jalvera.module.main.event;

public class AnalysisModeEvent {

    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
