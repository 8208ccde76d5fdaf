/*
 * The two outcomes a login can report: success or failure.
 */
package com.privibex.model

enum class YIMEnum_LoginResult {
    Success,
    Failed,
}
