/*
 * Declares progress and no-network display calls that implementations must supply.
 */
package com.melberix.yuntie.base;

public interface BaseView {
    void showProgress();

    void hideProgress();

    void showNoNetwork();
}
