/*
 * Declares an empty public class with no fields or methods.
 */
package com.elsatro;

public class AllDayTmp {
}
