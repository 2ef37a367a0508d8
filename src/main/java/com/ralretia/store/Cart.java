/*
 * Collects the products ordered in one store in the order they are added, duplicates included. It
 * prints itself as the store's currency followed by each product's id.
 */
package com.ralretia.store;

import java.util.ArrayList;
import java.util.List;

import com.ralretia.store.pb.PBProducts;

/**
 * Products ordered in one store. A product ordered twice is held twice.
 */
public class Cart {

	private final Store fStore;
	private final List<PBProducts.Product> fOrders = new ArrayList<PBProducts.Product>();

	public Cart(Store store) {
		fStore = store;
	}

	public Store getStore() {
		return fStore;
	}

	public void addOrder(PBProducts.Product product) {
		fOrders.add(product);
	}

	/**
	 * The live list is returned, so a caller holding it sees orders added later.
	 */
	public Iterable<PBProducts.Product> getOrders() {
		return fOrders;
	}

	@Override
	public String toString() {
		// For a USD store holding products with ids a and b, this builds "Cart[USD a b]".
		StringBuilder text = new StringBuilder("Cart[").append(fStore.getCurrency());
		for (PBProducts.Product product : fOrders) {
			text.append(' ').append(product.getId());
		}
		return text.append(']').toString();
	}

}
