package com.welrolia.utils;

import com.welrolia.model.ProductDetails;

import java.util.ArrayList;

/**
 * Tells the product list what happened to a product's packs in the pack dialog.
 */
public interface SelectionCallback {

    void saveProductDetails(ArrayList<ProductDetails> productDetailsArrayListUpdated);

    void onItemSelected(int position, int qty);

    void onItemDeSelected(int position, int qty);
}
