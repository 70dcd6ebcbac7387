/*
 * Declares one operation, which deletes the address at a list position.
 */
package com.melberix.yuntie.ui.score.presenter;

public interface AddressPresenter {

    void deleteAddress(int position);
}
