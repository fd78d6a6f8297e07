/*
 * Tests how JsonUtil turns server answers into entities. An object is read from the key named
 * after the class's short name, with the short keys "a" and "b" landing in the entity's fields,
 * and a list is read from a key the caller gives. Text that is not JSON, or a missing list key,
 * yields null instead of an exception. A last test round-trips a sent red packet, with its nested
 * receiver list, through toJson and fromJson.
 */
package com.cn.melritia.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cn.jalletor.entity.RedpacketReceiveVo;
import com.cn.jalletor.entity.RedpacketSendVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Answers are parsed by each entity's short name; bad text gives null. */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

    @Test
    public void parsesObjectsByShortNameAndListsByKey() {
        // One text serves both parsers: the object reader must pick out "result" and the list
        // reader "list". For Result, "a" fills status and "b" fills decr; for ToolVo, "a" fills
        // type and "b" fills name.
        String text = "{\"result\":{\"a\":0,\"b\":\"ok\"},\"list\":[{\"a\":1,\"b\":\"horn\"},{\"a\":4,\"b\":\"chest\"}]}";
        Result result = JsonUtil.parseJSonObject(Result.class, text);
        assertEquals(0, result.status);
        assertEquals("ok", result.decr);
        List<ToolVo> tools = JsonUtil.parseJSonList(ToolVo.class, text, "list");
        assertEquals(2, tools.size());
        assertEquals("chest", tools.get(1).getName());
        assertEquals(4, tools.get(1).getType());
    }

    @Test
    public void missingStatusDefaultsToOneAndBadTextGivesNull() {
        // With "a" absent, status comes back as 1, not 0, so a missing status differs from the 0
        // read in the first test.
        Result noStatus = JsonUtil.parseJSonObject(Result.class, "{\"result\":{\"b\":\"x\"}}");
        assertEquals(1, noStatus.status);
        assertNull(JsonUtil.parseJSonObject(Result.class, "not json"));
        // Valid JSON that lacks the requested list key also gives null, not an empty list.
        assertNull(JsonUtil.parseJSonList(ToolVo.class, "{\"result\":{}}", "list"));
    }

    @Test
    public void aSentRedPacketKeepsWhoGotItThroughItsText() throws Exception {
        RedpacketReceiveVo got = new RedpacketReceiveVo();
        got.packetId = "10002";
        got.packetName = "Bob";
        got.gold = "30";
        RedpacketSendVo sent = new RedpacketSendVo();
        sent.id = "p1";
        sent.receiveList = new ArrayList<RedpacketReceiveVo>();
        sent.receiveList.add(got);
        // The toJson output is turned into text and parsed again, so the nested receive list has
        // to survive as real JSON.
        RedpacketSendVo back = RedpacketSendVo.fromJson(new JSONObject(sent.toJson().toString()));
        assertEquals("p1", back.id);
        assertEquals(1, back.receiveList.size());
        assertEquals("Bob", back.receiveList.get(0).packetName);
        assertEquals("30", back.receiveList.get(0).gold);
    }
}
