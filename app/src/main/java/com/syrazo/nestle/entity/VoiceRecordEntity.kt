/*
 * Declares the item type that BasePageEntity is parameterized with. Each Item holds a list of
 * ConversationHistory entries, and each entry pairs a chatRecordType with its content.
 */
package com.syrazo.nestle.entity

class VoiceRecordEntity : BasePageEntity<VoiceRecordEntity.Item>() {

    /**
     * Scores and durations here are strings, so any arithmetic on them needs parsing first.
     */
    data class Item(
        val conversationHistory: List<ConversationHistory>,
        val createTime: String,
        val evaluationReport: String,
        val feedbackRemark: String,
        val feedbackScore: String,
        val feedbackScoreDesc: String,
        val id: String,
        val loginUserId: String,
        val loginUserRealName: String,
        val overallScore: String,
        val serviceDuration: String
    )

    data class ConversationHistory(
        val chatRecordType : String,
        val content: String
    )
}
