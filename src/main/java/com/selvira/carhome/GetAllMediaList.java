/*
 * Declares an empty public class with no fields or methods.
 */
package com.selvira.carhome;

public class GetAllMediaList {
}
