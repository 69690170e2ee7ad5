package com.sytaren.printstudio.Classes

import org.json.JSONObject

/**
 * Dummy save data class.
 *
 * @param className The name of the class.
 */

class BaseSaveData(
        val className: String
): SaveData() {

    /*****************************************************
     * Save/restore methods
     *****************************************************/

    override fun toJson(): JSONObject {
        // Same envelope shape as other save data, with className naming the type and an empty data
        // object because there is nothing else to store.
        val obj = JSONObject()

        obj.put("className", className)

        obj.put("data", JSONObject())

        return obj
    }
}
