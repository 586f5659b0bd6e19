/*
 * Handles permission results for request code 0 only, logging one of three outcomes: every
 * permission granted, denied with no rationale to show, or denied.
 */
package com.belnofen.music.activity

import android.os.Bundle

import com.belnofen.core.activity.BaseActivity
import com.belnofen.core.util.LogUtil

import j.n_2

import permissions.dispatcher.PermissionUtils
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
abstract class PermissionActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // True only when every entry in grantResults is granted.
            0 -> if (PermissionUtils.verifyPermissions(*grantResults)) {
                LogUtil.i("permissions :用戶允許權限")
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *n_2.a)) {
                LogUtil.i("permissions : 不再提醒")
            } else {
                LogUtil.i("permissions : 用戶拒絕")
            }
        }
    }
}
