/*
 * Functional requester mapping an action request to a result; rejecting() always returns REJECTED.
 */
package com.lanvitra.eternaltd.magmacore.ai;

@FunctionalInterface
public interface MindActionRequester {
    MindActionResult request(MindActionRequest request);

    static MindActionRequester rejecting() {
        return request -> MindActionResult.REJECTED;
    }
}
