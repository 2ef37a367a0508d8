/*
 * Holds the fixed currency of one store; the enum lists the three currencies a store can use.
 */
package com.ralretia.store;

/**
 * A store where purchases are made, and the currency its prices are in.
 */
public class Store {

	/**
	 * The constant's name is what purchase requests send.
	 */
	public enum Currency {
		EUR, USD, GBP
	}

	private final Currency fCurrency;

	public Store(Currency currency) {
		fCurrency = currency;
	}

	public Currency getCurrency() {
		return fCurrency;
	}

}
