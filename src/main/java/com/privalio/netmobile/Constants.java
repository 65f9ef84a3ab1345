/*
 * Holds shared mutable state as public static fields with no methods, so any code can read or
 * reassign them at any time; each starts as an empty string, zero, or a fixed-size array of nulls
 * or zeros.
 */
package com.privalio.netmobile;

public class Constants {
    public static String url_root = "";
    public static String url_getart = "";
    public static String url_getcount = "";

    public static String myPassword = "";
    public static String myUsername = "";

    public static String filterPartner = "";

    public static int myUserID = 0;
    public static int myUserLevel = 0;

    public static int hapesiraAktive = 0;
    public static int allGrupetRest = 0;

    public static int selGroup = 0;

    public static int myArka = 0;

    /**
     * The three article tables are fixed at 50 by 50, so any row or column index of 50 or more
     * throws ArrayIndexOutOfBoundsException.
     */
    public static String[][] articleText = new String[50][50];
    public static int[][] articleID = new int[50][50];
    public static double[][] articleCmim = new double[50][50];
    public static int[] articlesInGroup = new int[50];
    public static String[] hapesirat = new String[20];
    public static String[] tableDok = new String[100];
    public static int[] tableDokinvoiceSignal = new int[100];
    public static String[] grupetRest = new String[100];
    public static String[] grupetRestColor = new String[100];

    public static int allTables = 0;
    public static int tableSelected = 0;

    public static String url_addarticle = "";

    public static int allHapesirat = 0;
    /**
     * This count is a boxed Integer, unlike the other int counters.
     */
    public static Integer all_articles = 0;


}
