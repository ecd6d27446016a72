package com.norberex.ly.bean;

/**
 * Bank outlets (points) of a bank in a province, or the branches (childs) of one outlet.
 */
public class BankPoint {

    public String[] points;
    public String[] childs;
}
