/*
 * Stand-in for the chat SDK's client (its served jar can't run here): a chat service kept in this process.
 * login/logout set the signed-in chat user; sendMessage keeps that user's messages, read back per peer.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMClient {

    /** One kept chat message. */
    public static class Message {
        public final String from;
        public final String to;
        public final String text;
        public final long time;

        Message(String from, String to, String text) {
            this.from = from;
            this.to = to;
            this.text = text;
            this.time = System.currentTimeMillis();
        }
    }

    private static final EMClient instance = new EMClient();

    private String currentUser;
    private final List<Message> messages = new ArrayList<>();

    public static EMClient getInstance() {
        return instance;
    }

    public synchronized void login(String username, String password) {
        currentUser = username;
    }

    public synchronized void logout() {
        currentUser = null;
    }

    public synchronized boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    /** Keeps a message from the signed-in user to the peer; false when nobody is signed in. */
    public synchronized boolean sendMessage(String to, String text) {
        if (currentUser == null) return false;
        messages.add(new Message(currentUser, to, text));
        return true;
    }

    /** The signed-in user's messages with the peer, oldest first. */
    public synchronized List<Message> getMessages(String peer) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages) {
            if (m.from.equals(currentUser) && m.to.equals(peer) || m.from.equals(peer) && m.to.equals(currentUser)) {
                list.add(m);
            }
        }
        return list;
    }
}
