// Stand-in for the host platform's product list callback: gets the product JSON with store prices, or a failure text.
package com.obvanix.utils.CallBack;

public interface PDPayProductListCallback {

    void onProductListSuccess(String msg, String productListJson);

    void onProductListFailed(String msg);
}
