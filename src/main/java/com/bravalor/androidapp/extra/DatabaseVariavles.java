/*
 * Constants for the database name, its schema version and six table names, so the code that uses
 * them refers to the same strings and version number.
 */
package com.bravalor.androidapp.extra;

public class DatabaseVariavles {

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "bravalor";

    public static final String BOLLYWOOD_TABLE = "bollywood";
    public static final String GOSSIP_TABLE = "gossip";
    public static final String HOLLYWOOD_TABLE = "hollywood";
    public static final String BOXOFFICE_TABLE = "boxoffice";
    public static final String REVIEW_TABLE = "review";
    public static final String INTERVIEW_TABLE = "interview";

}
