// Stand-in for FastBle's com.clj.fastble.scan.BleScanRuleConfig: which device names a scan looks for
// (exactly, or containing them when fuzzy) and how long it lasts.
package com.clj.fastble.scan;

public class BleScanRuleConfig {
    private String[] deviceNames;
    private boolean fuzzy;
    private long scanTimeOut = 10000;

    public boolean matches(String name) {
        if (deviceNames == null || deviceNames.length == 0) return true;
        if (name == null) return false;
        for (String n : deviceNames) {
            if (fuzzy ? name.contains(n) : name.equals(n)) return true;
        }
        return false;
    }

    public long getScanTimeOut() {
        return scanTimeOut;
    }

    public static class Builder {
        private final BleScanRuleConfig config = new BleScanRuleConfig();

        public Builder setDeviceName(boolean fuzzy, String... names) {
            config.fuzzy = fuzzy;
            config.deviceNames = names;
            return this;
        }

        public Builder setScanTimeOut(long millis) {
            config.scanTimeOut = millis;
            return this;
        }

        public BleScanRuleConfig build() {
            return config;
        }
    }
}
