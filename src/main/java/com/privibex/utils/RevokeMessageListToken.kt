/*
 * Gives Gson the full List<YIMRevokeMessage> type for parsing JSON arrays.
 */
package com.privibex.utils

import com.google.gson.reflect.TypeToken
import com.privibex.model.YIMRevokeMessage

class RevokeMessageListToken : TypeToken<List<YIMRevokeMessage>>()
