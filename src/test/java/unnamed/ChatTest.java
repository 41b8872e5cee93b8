/*
 * Exercises the open-chats view and the emoticon parser directly on the started canvas, without a
 * server. It covers unread chats asking for repaints until they are shown or closed, LEFT and
 * RIGHT moving between open chats, emoticon codes split into text and tile indexes, and the scroll
 * position after a long message. Each test sets the static ChatCanvas state it depends on itself.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Open chats and the top bar: a chat that gets a message while not shown blinks until it is
 * selected or closed; emoticon codes in a message become tiles.
 */
public class ChatTest {
  @Test
  public void unreadChatBlinksUntilSelectedOrClosed() {
    ChatCanvas canvas = Phone.start();
    ContactListView view = canvas.contactListView;
    Defaults.credentials[0] = "me";
    // Screen 10 and mode 0 put the canvas on the list before any chat is opened. resetRepaint
    // clears earlier requests so the counts below start at zero.
    ChatCanvas.currentScreen = 10;
    canvas.setMode(0);
    canvas.resetRepaint();
    ContactEntry bob = ContactListTest.contact(14, "bob", 1, 1);
    view.openChat(bob, 1, 1);
    assertEquals(6, ChatCanvas.currentScreen);
    // A message from a user with no open chat creates an entry with cid -1 but keeps bob selected
    // at index 0. A second call for the same name returns that same entry.
    ActiveContact eve = view.incoming(null, 1, "eve");
    assertEquals(0, view.getSelectedIndex());
    assertSame(eve, view.incoming(null, 1, "eve"));
    assertEquals("eve", eve.getUserName());
    assertEquals(-1, eve.getCid());

    // Two messages to eve give only one repaint request, and a message to the shown chat at index
    // 0 adds none. RIGHT then shows eve, which clears both the flag and the count.
    view.messageAdded(eve);
    view.messageAdded(eve);
    view.messageAdded(view.getContact(0));
    assertTrue(ChatCanvas.repaintRequested);
    assertEquals(1, canvas.repaintRequestCount);
    Phone.key(Canvas.RIGHT);
    assertSame(eve, view.getContact(view.getSelectedIndex()));
    assertFalse(ChatCanvas.repaintRequested);
    assertEquals(0, canvas.repaintRequestCount);

    // After LEFT the room is no longer shown, so its message counts as unread. Closing the room by
    // name removes it together with its pending count, and eve is selected afterwards.
    ActiveContact room = view.openRoom(3, "lobi", "Lobi");
    assertSame(room, view.getContact(2));
    Phone.key(Canvas.LEFT);
    view.messageAdded(room);
    assertEquals(1, canvas.repaintRequestCount);
    view.closeChat("lobi");
    assertNull(view.findRoom("lobi"));
    assertEquals(0, canvas.repaintRequestCount);
    assertSame(eve, view.getContact(view.getSelectedIndex()));

    // Closing the two remaining chats empties the view, leaving selection -1 and screen 10.
    view.closeChat();
    view.closeChat();
    assertEquals(-1, view.getSelectedIndex());
    assertEquals(10, ChatCanvas.currentScreen);
    assertFalse(ChatCanvas.repaintRequested);
  }

  @Test
  public void emoticonCodesBecomeTilesLongestFirst() {
    ChatCanvas canvas = Phone.start();
    // In the expected list, :)) yields 5 while both :-) and :) yield 4, so the longer code is
    // matched before its prefix :). With no codes, or with emoticonsEnabled 0, the parser returns
    // null.
    canvas.splitAndStoreWords(":) :)) (y)", ":-)");
    ChatCanvas.emoticonsEnabled = 1;
    Vector parts = canvas.roomList.parseEmoticons("hi :)) and :-):) x");
    assertEquals("[hi , 5,  and , 4, 4,  x]", parts.toString());
    assertNull(canvas.roomList.parseEmoticons("no codes here"));
    ChatCanvas.emoticonsEnabled = 0;
    assertNull(canvas.roomList.parseEmoticons("hi :)"));
  }

  @Test
  public void newMessagesScrollToTheBottom() {
    Phone.start();
    ActiveContact chat = new ActiveContact(2, "g1", "Group");
    String text = "";

    for (int i = 0; i < 150; ++i) {
      text += "kata" + i + " ";
    }

    // 150 words make one message taller than the view, and adding it leaves the chat at its end.
    // scrollDown therefore fails until scrollUp has moved off the bottom.
    chat.addMessage(1, "bob", text, null, (short) 1);
    assertFalse(chat.scrollDown());
    assertTrue(chat.scrollUp());
    assertTrue(chat.scrollDown());
    assertFalse(chat.scrollDown());
  }
}
