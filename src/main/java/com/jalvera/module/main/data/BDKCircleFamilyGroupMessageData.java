/*
 * Holds one message as four strings: message_content, message_time, family_id and family_name.
 * message_time is a String with no parsing getter, so sorting messages by time needs conversion
 * outside this class; strings compare only lexically.
 */
package com.jalvera.module.main.data;

public class BDKCircleFamilyGroupMessageData {

    private String message_content;
    private String family_id;
    private String family_name;
    private String message_time;

    public String getFamily_id() {
        return family_id;
    }

    public String getFamily_name() {
        return family_name;
    }

    public String getMessage_content() {
        return message_content;
    }

    public String getMessage_time() {
        return message_time;
    }

    public void setFamily_id(String family_id) {
        this.family_id = family_id;
    }

    public void setFamily_name(String family_name) {
        this.family_name = family_name;
    }

    public void setMessage_content(String message_content) {
        this.message_content = message_content;
    }

    public void setMessage_time(String message_time) {
        this.message_time = message_time;
    }
}
