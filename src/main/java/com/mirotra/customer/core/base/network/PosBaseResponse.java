package com.mirotra.customer.core.base.network;

/** The answer of an API call that returns no data. */
public class PosBaseResponse {
}
