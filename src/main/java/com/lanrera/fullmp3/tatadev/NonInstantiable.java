/*
 * Memberless class that only this package can create, through the byte constructor.
 */
package com.lanrera.fullmp3.tatadev;

public final class NonInstantiable {

	private NonInstantiable() { }

	NonInstantiable( byte ignored ) {
		this();
	}

}
