/*
 * Declares an empty public class in the phone package with no members.
 */
package com.quarero.app.vt.phone;

public class Constants {
}
