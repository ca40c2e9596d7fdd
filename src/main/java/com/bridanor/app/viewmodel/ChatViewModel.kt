/*
 * Keeps a chat transcript and a typing flag as state flows for the UI to observe. sendMessage adds
 * the user's text at once, then a coroutine waits briefly, gets a reply from the local repository
 * or the online service, appends it and clears the flag. askQuestion always uses the local source.
 */
package com.bridanor.app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bridanor.app.data.IslamicRepository
import com.bridanor.app.data.Message
import com.bridanor.app.data.OnlineApiService
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChatViewModel : ViewModel() {

    /**
     * The transcript starts with one non-user message, so it is never empty.
     */
    private val _messages = MutableStateFlow<List<Message>>(
        listOf(
            Message(
                id = UUID.randomUUID().toString(),
                text = "السلام عليكم ورحمة الله وبركاته.\nأنا المفتي الذكي، أمتلك أضخم موسوعة فتاوى محلية تحتوي على 100,000 إجابة دينية.\nكما يمكنك الآن تفعيل خيار (البحث عبر الإنترنت) لاستخدام الذكاء الاصطناعي الخارجي (API) إذا أردت.\nكيف يمكنني مساعدتك اليوم؟",
                isUser = false
            )
        )
    )
    val messages: StateFlow<List<Message>> = _messages.asStateFlow()

    private val _isTyping = MutableStateFlow(false)
    val isTyping: StateFlow<Boolean> = _isTyping.asStateFlow()

    fun sendMessage(text: String, useOnlineApi: Boolean = false) {
        // Blank or whitespace-only input adds nothing and starts no reply.
        if (text.isBlank()) return

        // Add user message
        val userMessage = Message(
            id = UUID.randomUUID().toString(),
            text = text,
            isUser = true
        )
        // Assigns a new list instead of changing the old one, so collectors receive a fresh value.
        _messages.value = _messages.value + userMessage
        
        // Start typing (bot thinking)
        _isTyping.value = true

        viewModelScope.launch {
            // Short delay before answering
            delay(300)

            val botResponseText = if (!useOnlineApi) {
                // Only the local search moves to the Default dispatcher; the online call runs in
                // the launching scope's context.
                withContext(Dispatchers.Default) {
                    IslamicRepository.searchAnswers(text)
                }
            } else {
                OnlineApiService.sendMessage(text)
            }

            val botMessage = Message(
                id = UUID.randomUUID().toString(),
                text = botResponseText,
                isUser = false
            )

            _messages.value = _messages.value + botMessage
            // The flag is cleared only after the reply has been appended.
            _isTyping.value = false
        }
    }

    fun askQuestion(question: String) {
        sendMessage(question, false)
    }
}
