/*
 * Holds the parsed users, with each unwrapped, repeated Table element becoming one DAUser.
 */
package com.branonia.eioboard.da;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;

public class DAUserList
{

    @ElementList(inline = true, entry="Table", type=DAUser.class)
    public ArrayList<DAUser> availableUsers;

    public ArrayList<DAUser> getUserList() {
        return availableUsers;
    }
}
