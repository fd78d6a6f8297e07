/*
 * These tests store messages through MessageDao for owner 10001 and then query conversations, each
 * box's latest message and unread counts. MessageDao2 clears those counts. Messages are saved with
 * box 0 for system and 1 for private chat, but getLatestMessage is queried with 1 for system and 2
 * for chat.
 */
package com.cn.melritia.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cn.melritia.AppTestSupport;
import com.cn.melritia.entity.im.Chat2User;
import com.cn.melritia.entity.im.forsocket.MsgData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The inbox on the phone: conversations per contact and box (private chat, system), and reading them. */
@RunWith(RobolectricTestRunner.class)
public class MessageDaoTest {

    private static MsgData message(String from, String nickname, String content, long time) {
        MsgData m = new MsgData();
        m.user = new Chat2User();
        m.user.setUserId(from);
        m.user.setNickname(nickname);
        m.setContent(content);
        m.setDatetime(time);
        return m;
    }

    @Test
    public void conversationsKeepTheNewestMessageAndUnreadCountOfEachContactInItsBox() throws Exception {
        MessageDao dao = new MessageDao(AppTestSupport.app());
        // The base time is fixed so that the offsets set which message is newest.
        long t = 1700000000000L;
        dao.saveMessage(message("10002", "Bob", "one", t), 1, "10001");
        dao.saveMessage(message("10003", "Carol", "hey", t + 60000), 1, "10001");
        // This is Bob's newest message. His conversation should take its text and the newer
        // nickname.
        dao.saveMessage(message("10002", "Bobby", "two", t + 120000), 1, "10001");
        dao.saveMessage(message("10000", "Official", "notice", t + 30000), 0, "10001");
        // This message belongs to owner 10009, so no count or list for 10001 may include it.
        dao.saveMessage(message("10002", "Bob", "for someone else", t + 180000), 1, "10009");

        List<MsgData> chats = dao.loadFriends("10001", 0, 50, true, 2);
        assertEquals(2, chats.size());
        assertEquals("Bobby", chats.get(0).getUser().getNickname());
        assertEquals("two", chats.get(0).getContent());
        // An unread count of 2 is Bob's two messages to 10001.
        assertEquals(2, chats.get(0).getUnReadCount());
        assertEquals("hey", chats.get(1).getContent());
        // With the arguments 1 and 1, the call returns one of the two conversations.
        assertEquals(1, dao.loadFriends("10001", 1, 1, true, 2).size());

        MsgData system = dao.getLatestMessage("10001", 1);
        assertEquals("notice", system.getContent());
        assertEquals(1, system.getUnReadCount());
        assertEquals("two", dao.getLatestMessage("10001", 2).getContent());
        // The chat box has 3 unread messages: Bob's 2 and Carol's 1.
        assertEquals(3, dao.getLatestMessage("10001", 2).getUnReadCount());
        // Nothing was saved for owner 10002, so the query returns null.
        assertNull(dao.getLatestMessage("10002", 2));
    }

    @Test
    public void readingAChatClearsThatContactAndOpeningSystemClearsOnlySystem() throws Exception {
        MessageDao dao = new MessageDao(AppTestSupport.app());
        long t = 1700000000000L;
        dao.saveMessage(message("10002", "Bob", "one", t), 1, "10001");
        dao.saveMessage(message("10003", "Carol", "hey", t + 1000), 1, "10001");
        dao.saveMessage(message("10000", "Official", "notice", t + 2000), 0, "10001");

        new MessageDao2(AppTestSupport.app()).markAsRead("10001", "10002");
        List<MsgData> chats = dao.loadFriends("10001", 0, 50, true, 2);
        // Carol's message is now the newest chat, so she comes first with 1 unread, and Bob's
        // count is cleared to 0.
        assertEquals(1, chats.get(0).getUnReadCount());
        assertEquals(0, chats.get(1).getUnReadCount());
        // The total of 2 is Carol's 1 plus the system notice's 1.
        assertEquals(2, dao.queryUnreadCount("10001"));

        // Only the system box is cleared, so the chat box keeps Carol's unread message.
        new MessageDao2(AppTestSupport.app()).markMessagesRead("10001");
        assertEquals(0, dao.getLatestMessage("10001", 1).getUnReadCount());
        assertEquals(1, dao.getLatestMessage("10001", 2).getUnReadCount());
    }
}
