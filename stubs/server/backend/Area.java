/*
 * Backend stand-in (test code): one area's requests (AccountArea, LiveArea ...), as BackendServer
 * asks them in turn. An area keeps its own state and may add the entity keys it reads to
 * BackendServer.KNOWN in its constructor.
 */
package backend;

import java.util.Map;

interface Area {
    /**
     * @param shape  the sorted top-level keys of the body without the device block, unknown keys
     *               written "?" (e.g. "session+userbaseinfo")
     * @param answer what the start-up requests and the areas before this one answered (null: none)
     * @return this area's answer: the one given (keys may be added to it), a new one, or null
     */
    Object answer(String shape, Map<String, Object> body, String device, Object answer);

    /** The page this area serves for a GET of path (a help or event page), or null: none. */
    default byte[] page(String path) {
        return null;
    }
}
