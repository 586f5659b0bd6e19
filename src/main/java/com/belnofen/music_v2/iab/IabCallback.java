/*
 * Receives the outcome of a billing request: success, user cancellation, or error.
 */
package com.belnofen.music_v2.iab;

public interface IabCallback {
    void onSuccess();

    void onCancel();

    void onError();
}
