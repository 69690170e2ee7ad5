/*
 * Shared string key marking that an account was created.
 */
package unnamed

object IntentionKeys {
    val CREATED_ACCOUNT_KEY = "CREATED_ACCOUNT"
}
