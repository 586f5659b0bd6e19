/*
 * Supplies a ViewModelProvider factory whose create ignores modelClass and always returns a new
 * BillingViewModel built from the application and BillingClientLifecycle passed to its
 * constructor.
 */
package com.belnofen.core.viewmodel

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.belnofen.core.billing.BillingClientLifecycle

class BillingModelFactory constructor(
    private val mApplication: Application,
    private val billingClientLifecycle: BillingClientLifecycle
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return BillingViewModel(mApplication, billingClientLifecycle) as T
    }

}
