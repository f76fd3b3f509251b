// Stand-in for the EaseMob chat SDK's EMChatManager (a chat service that can't be had here): an
// in-memory chat that keeps the conversations by user name.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.Hashtable;

public class EMChatManager {

    private static final EMChatManager INSTANCE = new EMChatManager();
    private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    /** The conversation with a user, created on first use. */
    public EMConversation getConversation(String username) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username);
            conversations.put(username, conversation);
        }
        return conversation;
    }

    /** Records the message as sent, in its receiver's conversation, stamped with the time. */
    public void sendMessage(EMMessage message) throws EaseMobException {
        if (message.getTo() == null || message.getBody() == null) {
            throw new EaseMobException("a message needs a receipt and a body");
        }
        message.setMsgTime(System.currentTimeMillis());
        getConversation(message.getTo()).addMessage(message);
    }

    public Hashtable<String, EMConversation> getAllConversations() {
        return conversations;
    }

    /** Everything is in memory already. */
    public void loadAllConversations() {
    }
}
