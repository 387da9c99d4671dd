/*
 * Holds the result of a login: token, role code, real name, status, and optional account-check
 * details that may be null.
 */
package com.syrazo.nestle.entity

class LoginEntity(
    val token: String,
    val roleCode: String,
    val realName: String,
    val status: String,
    val checkAccountVO: CheckAccount?
){
    /**
     * Account-check details; defaultPwdChanged is a string while the other checks are Booleans.
     */
    data class CheckAccount(
        val defaultPwdChanged: String,
        val expired3MonthsFromLastLogin: Boolean,
        val lastLoginTime: String,
        val userName: String,
        val userNameIsMobile: Boolean
    )
}
