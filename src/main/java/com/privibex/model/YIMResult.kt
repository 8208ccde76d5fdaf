package com.privibex.model

/**
 * A state with its message, such as a login result or an online state.
 */
data class YIMResult<T>(val state: T, val message: String)
