/*
 * Holds five String fields (family_id, family_name, gender, loginname, name) with plain getters
 * and setters. gender is free text, not an enum, so any value is accepted. The family_id and
 * family_name pair also appears in BDKCircleFamilyGroupMessageData, so entries and messages can be
 * matched by comparing those strings.
 */
package com.jalvera.module.main.data;

public class BDKCircleFamilyGroupData {

    private String family_id;
    private String family_name;
    private String gender;
    private String loginname;
    private String name;

    public String getFamily_id() {
        return family_id;
    }

    public String getFamily_name() {
        return family_name;
    }

    public String getGender() {
        return gender;
    }

    public String getLoginname() {
        return loginname;
    }

    public String getName() {
        return name;
    }

    public void setFamily_id(String family_id) {
        this.family_id = family_id;
    }

    public void setFamily_name(String family_name) {
        this.family_name = family_name;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public void setName(String name) {
        this.name = name;
    }
}
