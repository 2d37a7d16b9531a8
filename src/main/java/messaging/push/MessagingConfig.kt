package messaging.push

/**
 * The push categories the backend lists, each with its buttons.
 */
class MessagingConfig {
    val categories: MutableList<MessagingCategory> = mutableListOf()
}

data class MessagingCategory(val id: String, val buttons: List<MessagingButton>)

data class MessagingButton(val id: String, val activationMode: String, val text: String)
