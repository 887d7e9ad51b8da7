package com.quarero.carnet.m.main.app.main.api.response;

/**
 * Adds nothing to Response, so only the status fields come back.
 */
public class UploadVtAdCountResponse extends Response {
}
