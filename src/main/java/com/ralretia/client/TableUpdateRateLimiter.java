/*
 * Single-method strategy: limit gives a yes-or-no verdict for each compressed table list request.
 */
package com.ralretia.client;

import com.ralretia.req.ClientCompressedTableListRequest;

public interface TableUpdateRateLimiter {
    boolean limit(ClientCompressedTableListRequest request);
}
