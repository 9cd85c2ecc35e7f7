/*
 * Declares an empty package-private final class with no fields or methods.
 */
package com.lanrera.fullmp3.tatadev;

final class EnumSwitchMaps4 {

}
