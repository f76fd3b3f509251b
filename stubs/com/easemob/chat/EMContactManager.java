// Stand-in for the EaseMob chat SDK's EMContactManager (the chat service can't be had here): a black
// list that stays empty unless something adds to it, and the friend requests made.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMContactManager {

    private static final EMContactManager INSTANCE = new EMContactManager();
    private final List<String> blackList = new ArrayList<String>();
    private final Map<String, String> requests = new LinkedHashMap<String, String>();

    public static EMContactManager getInstance() {
        return INSTANCE;
    }

    public List<String> getBlackListUsernames() {
        return blackList;
    }

    /** Records a friend request to a user with its reason. */
    public void addContact(String username, String reason) {
        requests.put(username, reason);
    }
}
