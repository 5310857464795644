/*
 * Checks that LanGroupReplicaPolicy.canonical gives one text for JSON objects that differ only in
 * key order, and that hashing that text is stable.
 */
package com.dratebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanGroupReplicaPolicyTest {

    @Test
    public void canonicalTextAndHashDoNotDependOnKeyOrder() throws Exception {
        JSONObject a = new JSONObject("{\"b\":1,\"a\":{\"y\":[{\"q\":2,\"p\":\"x\"}],\"x\":true}}");
        // Same content as a, with keys reordered at the top level, in the nested object and inside
        // the array's object.
        JSONObject b = new JSONObject("{\"a\":{\"x\":true,\"y\":[{\"p\":\"x\",\"q\":2}]},\"b\":1}");
        String canonical = LanGroupReplicaPolicy.canonical(a);
        // Keys come out sorted at every depth, array order is kept, and no spaces are added.
        assertEquals("{\"a\":{\"x\":true,\"y\":[{\"p\":\"x\",\"q\":2}]},\"b\":1}", canonical);
        assertEquals(canonical, LanGroupReplicaPolicy.canonical(b));
        String hash = LanGroupReplicaPolicy.hash(canonical);
        // The hash is 64 lowercase hex characters.
        assertTrue(hash.matches("[a-f0-9]{64}"));
        assertEquals(hash, LanGroupReplicaPolicy.hash(LanGroupReplicaPolicy.canonical(b)));
    }
}
