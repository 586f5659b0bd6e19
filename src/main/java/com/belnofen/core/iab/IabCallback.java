/*
 * Outcome signals IabHelp sends for a purchase or a purchase check.
 */
package com.belnofen.core.iab;

public interface IabCallback {
    void onSuccess();

    void onCancel();

    void onError();
}
