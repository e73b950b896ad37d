/*
 * Declares three private fields, with no accessors or XML annotations.
 */
package com.branonia.eioboard.da;

public class DAUserSetting {

    private int SettingSys;
    private String SettingName;
    private Object Setting;
}
