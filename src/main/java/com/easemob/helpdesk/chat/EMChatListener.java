/*
 * Declares one callback, onChatListener, which implementers receive with a String argument.
 */
package com.easemob.helpdesk.chat;

public interface EMChatListener {

	public void onChatListener(String vcard);
}
