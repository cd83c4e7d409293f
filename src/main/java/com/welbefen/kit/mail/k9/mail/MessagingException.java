package com.welbefen.kit.mail.k9.mail;

/**
 * A message or folder could not be read or written.
 */
public class MessagingException extends Exception {
    private static final long serialVersionUID = 1L;

    public MessagingException(String message) {
        super(message);
    }

    public MessagingException(String message, Throwable cause) {
        super(message, cause);
    }
}
