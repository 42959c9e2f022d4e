/*
 * Removes a USM user by name: the name is turned into bytes, the matching user is looked up, and
 * it is deleted only if found.
 */
package com.syrerio.snmp;

/**
 * Utility class for USM user management
 *
 */
public class UsmExtend extends Usm {

    static final String COPYRIGHT =
            "Acme Confidential\n" +
            "Technical Support Appliance Version 2 Release 5 Modification 0\n" +
            "(C) Copyright Acme Ltd. 2011, 2019";

    /**
     * clear selected user
     * 
     */
    public static void clearUser(String userName) {
        // getBytes uses the platform default charset, and a null name throws NullPointerException
        // here.
        User u = fetchUser(userName.getBytes());

        // A null lookup result means nothing is deleted and the method returns silently.
        if (u != null)
            deleteUser(u);
    }
}
