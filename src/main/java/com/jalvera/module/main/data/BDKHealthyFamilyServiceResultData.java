/*
 * Pairs a family_id string with an int count in a Serializable holder; an unset count reads 0,
 * which is indistinguishable from a real zero.
 */
package com.jalvera.module.main.data;

import java.io.Serializable;

public class BDKHealthyFamilyServiceResultData implements Serializable {

    private String family_id;
    private int count;

    public int getCount() {
        return count;
    }

    public String getFamily_id() {
        return family_id;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFamily_id(String family_id) {
        this.family_id = family_id;
    }
}
