/*
 * Limiter that never limits: limit returns false for every request, including null.
 */
package com.ralretia.client;

import com.ralretia.req.ClientCompressedTableListRequest;

public class NoLimitTableUpdateRateLimiter implements TableUpdateRateLimiter {

    @Override
    public boolean limit(ClientCompressedTableListRequest request) {
        return false;
    }

}
