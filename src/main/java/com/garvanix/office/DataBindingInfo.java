/*
 * Declares an empty class with no fields or methods.
 */
package com.garvanix.office;

public class DataBindingInfo {
}
